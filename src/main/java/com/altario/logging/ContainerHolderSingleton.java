package com.altario.logging;

import com.google.android.gms.tagmanager.ContainerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * This singleton holds google analytic container holders
 */
public class ContainerHolderSingleton {

    private static List<ContainerHolder> holders = new ArrayList<ContainerHolder>();

    /**
     * get the corresponding holder based on the container id
     */
    public static ContainerHolder getContainerHolder(String containerId) {

        // A null id never matches and returns null.
        if(containerId != null){
            for(ContainerHolder holder : holders){
                // The first holder whose id matches wins, ignoring case; holders with no container
                // are skipped.
                if(holder.getContainer() != null && containerId.equalsIgnoreCase(holder.getContainer().getContainerId())){
                    return holder;
                }
            }
        }

        return null;

    }

    /**
     * add a holder
     */
    public static void addContainerHolder(ContainerHolder holder){
        // Duplicates are not checked, so an earlier holder with the same id shadows later ones.
        holders.add(holder);
    }

}
