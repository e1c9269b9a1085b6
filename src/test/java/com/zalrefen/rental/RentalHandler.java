/*
 * A handler whose handle_ methods the framework calls by action name; instances counts
 * constructions so the cache test can check that one object is reused. handle_welcome returns the
 * home page with a greeting built from the "who" field. handle_rpPostListing attaches an uploaded
 * picture to a new Widget and returns both the outcome flag and the Widget.
 */
package com.zalrefen.rental;

import com.zalrefen.framework.action.ActionContext;
import com.zalrefen.framework.action.ActionHandler;
import com.zalrefen.framework.action.ActionResponse;
import com.zalrefen.framework.dbio.Widget;

/** An application's handler under a class name that ActionHandlerCache maps, for the tests. */
public class RentalHandler extends ActionHandler {

  /**
   * Static and never reset, so it counts constructions across every test in the run.
   */
  public static int instances = 0;

  public RentalHandler() {
    instances++;
  }

  public ActionResponse handle_welcome(ActionContext ctx) {
    return getPage(ctx, "home", "Welcome " + ctx.getField("who"));
  }

  public ActionResponse handle_rpPostListing(ActionContext ctx) {
    Widget listing = new Widget();
    ActionResponse r = getPage(ctx, "home", ctx.getField("title"));
    // The picture is attached before the Widget is added, so the response's listing already
    // carries its picture id and URL.
    r.addResponse("attached", Boolean.valueOf(attachPictureToEntity(listing, ctx)));
    r.addResponse("listing", listing);
    return r;
  }
}
