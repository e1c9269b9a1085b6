/*
 * Overrides the dispatch in ActionHandler so each request, whatever its action field, gets the
 * home view with a fixed name entry in its responses. No handle_ method is looked up, and no
 * exception is declared.
 */
package com.zalrefen.framework.action;

import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

import java.util.HashMap;

public class DefaultActionHandler extends ActionHandler {

    private static SystemLog log = SystemManager.getLog(DefaultActionHandler.class.getName());

    public ActionResponse handleAction(ActionContext ctx) {
        log.debug("In DefaultActionHandler.handleAction()");
        
        // Here we stuff data into the responses for the view
        HashMap rh = new HashMap();
        rh.put("name","Jane Doe");
        
        ActionResponse r = new ActionResponse();
        r.setView("home");
        r.setResponses(rh);
        return r;
    }
}
