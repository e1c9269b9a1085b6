package com.zalrefen.framework.action;

import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

public class ActionResponse {
    
    // holds data that comes BACK from the Action
    // for example, 
    // it knows what view to go to
    // it knows the errors that have occured
    // it knows the complete object available to the view
    
    private static SystemLog log = SystemManager.getLog(ActionResponse.class.getName());
    
    // Fields
    private String view;
    private HashMap responses = new HashMap();
    
    // Properties
    public String getView() { return this.view; }
    public void setView(String value) { this.view = value; }

    public HashMap getResponses() { return this.responses; }
    public void setResponses(HashMap value) { this.responses = value; }

    // Constructor
    public ActionResponse() {}
    
    public ActionResponse(ActionContext ctx) {
        addResponse("req",ctx.getRequest());
        
        HttpSession session = ctx.getSession();
        Enumeration pNames = session.getAttributeNames();
        while (pNames.hasMoreElements()) {
            String pName = (String) pNames.nextElement();
            log.debug(" Auto adding " + pName + " object from session into context.");
            addResponse(pName,session.getAttribute(pName));
        }
        
    }
    
    public void addResponse(String name, Object val) {
        responses.put(name,val);
    }
    
    public Object getResponse(String name) {
        return responses.get(name);
    }
}
