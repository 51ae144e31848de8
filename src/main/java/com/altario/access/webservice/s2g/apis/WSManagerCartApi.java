/*
 * Cart endpoints: each static method builds a WSHandler around a response parser bound to the
 * CartDelegate and issues one GET, POST, PUT or DELETE through WebServiceManager, building the
 * JSON body by hand for writes. Several methods take an Object[] argument array laid out as URL at
 * index 0, Product at index 1 and quantity at index 2, and each reads only the entries it needs.
 * For product calls the parser receives the Product and, for add and update, an action constant.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.CircularData.s2g.data.CartSubstitutions;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.WSConstants;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.CartDelegate;
import com.altario.access.webservice.s2g.handlers.AddUpdateProductResponseParser;
import com.altario.access.webservice.s2g.handlers.CartCommentsParser;
import com.altario.access.webservice.s2g.handlers.CartParser;
import com.altario.access.webservice.s2g.handlers.CartSubstitutionsParser;
import com.altario.access.webservice.s2g.handlers.CartSummaryParser;
import com.altario.access.webservice.s2g.handlers.DeleteProductResponseParser;
import com.altario.access.webservice.s2g.handlers.EmptyCartResponseParser;
import com.altario.access.webservice.s2g.handlers.PutCartCommentsParser;
import com.altario.access.webservice.s2g.handlers.PutCartSubstitutionsParser;
import com.altario.util.DataUtils;

import org.json.JSONObject;

public class WSManagerCartApi {

  private static WSManagerCartApi instance;

  /**
   * Created on first call; all request methods are static, so the instance is not needed to call
   * them.
   */
  public static WSManagerCartApi getInstance() {
    if (instance == null) {
      instance = new WSManagerCartApi();
    }
    return instance;
  }

  public static void addOrUpdateProduct(CartDelegate theDelegate, Object[] anArgs, String aParam1, String anAuthKey, String aParam3) {

      Product product=((Product) anArgs[1]);

      // A blank quantityLabel is replaced with "" on the caller's Product itself, so the change
      // outlives this call.
      if(DataUtils.isBlank(product.quantityLabel)){
          product.quantityLabel="";
      }

      StringBuilder jsonBuilder = new StringBuilder();
      jsonBuilder.append("{");
      // Only items whose unitPrice equals "userdefined" send Name and Size, ahead of the common
      // fields. For unitPrice "userdefined", name "Kale", size "1 lb", sku "K1", quantity 2 and no
      // label, the body is {"Name":"Kale","Size":"1
      // lb","ItemType":"userdefined","ItemKey":"K1","Quantity":2,"Notes":""}.
      if(product.unitPrice.equals("userdefined")){
          jsonBuilder.append("\"Name\":");
          jsonBuilder.append(JSONObject.quote(product.name)).append(",");

          jsonBuilder.append("\"Size\":");
          jsonBuilder.append(JSONObject.quote(product.size)).append(",");
      }
      jsonBuilder.append("\"ItemType\":");
      jsonBuilder.append("\"").append(product.unitPrice).append("\",");
      jsonBuilder.append("\"ItemKey\":");
      jsonBuilder.append("\"").append(product.sku).append("\",");
      jsonBuilder.append("\"Quantity\":");
      // anArgs[2] is written via toString without quotes, so it must render as a JSON number.
      jsonBuilder.append(anArgs[2].toString()).append(",");
      jsonBuilder.append("\"Notes\":");
      jsonBuilder.append(JSONObject.quote(product.quantityLabel));
      jsonBuilder.append("}");

      //Callback
      WSHandler handler = new WSHandler(new AddUpdateProductResponseParser(theDelegate, product, WSConstants.ADD_PRODUCT_TO_CART_ACTION));

      //Make Webs ervice call
      WebServiceManager manager = WebServiceManager.getInstance();
      // The URL comes from anArgs[0]; aParam1, anAuthKey and aParam3 follow in that order.
      manager.post(anArgs[0].toString(), aParam1, anAuthKey, aParam3, jsonBuilder.toString(), handler);
  }

  public static void updateProductQuantity(CartDelegate theDelegate,Object[] anArgs,String aUrl,String aUserId, String aDeviceId){

    Product product = ((Product)anArgs[1]);

    if(DataUtils.isBlank(product.quantityLabel)){
      product.quantityLabel="";
    }

    StringBuilder jsonBuilder = new StringBuilder();
    jsonBuilder.append("{");
    // The update body uses the key "Note", while the add body uses "Notes".
    jsonBuilder.append("\"Quantity\":").append(anArgs[2].toString()).append(",");
    jsonBuilder.append("\"Note\":");
    jsonBuilder.append(JSONObject.quote(product.quantityLabel));
    jsonBuilder.append("}");

    //Callback
    WSHandler handler = new WSHandler(new AddUpdateProductResponseParser(theDelegate, product, WSConstants.UPDATE_PRODUCT_ACTION));

    //Make Webs ervice call
    WebServiceManager manager = WebServiceManager.getInstance();
    // Arguments are positional: anArgs[0] comes first, then aUrl, aUserId and aDeviceId.
    manager.put(anArgs[0].toString(),aUrl,aUserId,aDeviceId,jsonBuilder.toString(),handler);
  }

  /**
   * aParam4 goes only to the CartParser constructor; aParam2 and aParam3 are forwarded to the GET.
   */
  public static void getCart(CartDelegate theDelegate, String aUrl, String aParam2, String aParam3, Boolean aParam4) {

    //Callback
    WSHandler handler = new WSHandler(new CartParser(theDelegate, aParam4));

    //Make web service call
    WebServiceManager.getInstance().get(aUrl, aParam2, aParam3, handler);
  }

  /**
   * Same request shape as getCart, answered by CartSummaryParser instead.
   */
  public static void getCartSummary(CartDelegate theDelegate, String aUrl, String aParam2, String aParam3, Boolean aParam4) {

    //Callback
    WSHandler handler = new WSHandler(new CartSummaryParser(theDelegate, aParam4));

    //Make web service call
    WebServiceManager.getInstance().get(aUrl, aParam2, aParam3, handler);
  }


  /**
   * Only anArgs[0] (the URL) and anArgs[1] (the Product, passed to the parser) are read; the
   * DELETE's third argument is null.
   */
  public static void deleteProduct(CartDelegate theDelegate, Object[] anArgs, String anAuthKey) {


    final Product product = ((Product) anArgs[1]);

    //Callback
    WSHandler handler = new WSHandler(new DeleteProductResponseParser(theDelegate, product));

    //Make web service call
    WebServiceManager.getInstance().delete(anArgs[0].toString(), anAuthKey, null, handler);
  }

  public static void emptyCart(CartDelegate theDelegate, String theUrl, String anAuthKey) {

    //Callback
    WSHandler handler = new WSHandler(new EmptyCartResponseParser(theDelegate));

    //Make web service call
    WebServiceManager.getInstance().delete(theUrl, anAuthKey, null, handler);
  }

  public static void putSubstitutions(CartDelegate theDelegate, String aUrl,
                                      CartSubstitutions theSubstitutions, String anAuthKey,
                                      String aDeviceId) {

    // The boolean concatenates as the bare literal true or false, for example
    // {"AllowsSubstitutions":false}.
    boolean substitution = theSubstitutions.allowSubstitutions;

    //Callback
    WSHandler handler = new WSHandler(new PutCartSubstitutionsParser(theDelegate));

    //Make web service call
    WebServiceManager.getInstance().put(aUrl, anAuthKey, null, aDeviceId, "{\"AllowsSubstitutions\":" + substitution + "}", handler);
  }

  public static void putComments(CartDelegate theDelegate, String aUrl, Object[] anArgs, String anAuthKey,
                                 String aDeviceId) {

    // anArgs[0] must be a String, or the cast throws ClassCastException; JSONObject.quote escapes
    // it before it goes into the body.
    String theComments = (String) anArgs[0];
    //Callback
    WSHandler handler = new WSHandler(new PutCartCommentsParser(theDelegate));

    //Web service call
    WebServiceManager.getInstance().put(aUrl, anAuthKey, null, aDeviceId, "{\"Comments\":" + JSONObject.quote(theComments) + "}", handler);
  }

  /**
   * A GET with no body; the auth key and device id are the second and third request arguments.
   */
  public static void getSubstitutions(CartDelegate theDelegate, String aUrl, String anAuthKey,
                                      String aDeviceId) {

    //Callback
    WSHandler handler = new WSHandler(new CartSubstitutionsParser(theDelegate));

    //Make web service call
    WebServiceManager.getInstance().get(aUrl, anAuthKey, aDeviceId, handler);
  }

  public static void getComments(CartDelegate theDelegate, String aUrl, String anAuthKey,
                                 String aDeviceId) {

    //Callback
    WSHandler handler = new WSHandler(new CartCommentsParser(theDelegate));

    //Make web service call
    WebServiceManager.getInstance().get(aUrl, anAuthKey, aDeviceId, handler);
  }
}
