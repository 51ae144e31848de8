/*
 * A RelativeLayout that builds its own ProductQuantityHandler from the construction context in
 * every constructor. Each instance therefore carries a separate handler, reached through
 * getQuantityHandler, along with that handler's own Timer and pending save.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class QuantityHandlerView extends RelativeLayout {
    private ProductQuantityHandler quantityHandler;

    public QuantityHandlerView(Context context) {
        super(context);
        quantityHandler = new ProductQuantityHandler(context);
    }

    public QuantityHandlerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        quantityHandler = new ProductQuantityHandler(context);
    }

    public QuantityHandlerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        quantityHandler = new ProductQuantityHandler(context);
    }

    /**
     * Returns the one handler made at construction; nothing here replaces it.
     */
    public ProductQuantityHandler getQuantityHandler() {
        return quantityHandler;
    }

}
