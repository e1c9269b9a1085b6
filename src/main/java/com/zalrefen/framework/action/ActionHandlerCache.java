/*
 * Resolves an action name to a shared handler object in two steps: a fixed table maps the name to
 * a handler class name, and a cache keyed by that class name returns the instance built for it,
 * creating one by reflection on first use. One instance of this class is created lazily by
 * getActionHandlerCache, and its table is filled once in the private constructor. Because the
 * cache is keyed by class, every action that maps to the same class shares one handler object
 * across all requests.
 */
package com.zalrefen.framework.action;

import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

import java.util.HashMap;
import java.util.Iterator;

/** 
Holds a mapping of actions to handler classes.
As an action handler is called, it will make sure to put that class into the cache.
If it is already in the cache, then it will return it.
**/

public class ActionHandlerCache {
    
    /**
     * Class name to handler instance; gains an entry the first time each class is successfully
     * built and never shrinks.
     */
    private HashMap _handlerCache = null;
    private static ActionHandlerCache _self = null;
    private static SystemLog log = SystemManager.getLog(ActionHandlerCache.class.getName());
    
    /**
     * Action name to fully qualified handler class name; written only by
     * setupTemporaryActionMapping during construction and only read afterwards.
     */
    private HashMap tempMapping = null;

    private ActionHandlerCache() {
        _handlerCache = new HashMap();
        setupTemporaryActionMapping();
    }
    
    /**
     * Synchronized so concurrent first calls cannot build two instances; later calls return the
     * same object.
     */
    public static synchronized ActionHandlerCache getActionHandlerCache() {
        if (_self == null)
            _self = new ActionHandlerCache();
        return _self;
    }
    
    /**
     * Synchronized so two threads missing on the same class cannot both create and store a
     * handler.
     */
    public synchronized ActionHandler getActionHandler(String action) {
        if (action == null) {
            return null;
        }
        String handlerClass = getHandlerClassForAction(action);
        // Unknown actions return null without touching the cache, as null actions do above.
        if (handlerClass == null) {
            return null;
        }
        // Lookup is by class name, so "getForm" and "postSection" both reach the single instance
        // created for com.zalrefen.forms.FormHandler.
        ActionHandler ah = (ActionHandler) _handlerCache.get(handlerClass);
        if (ah == null) {
            try {
                log.debug("ActionHandlerCache MISS on " + handlerClass + " for action " + action + " -- CREATING INSTANCE.");
                System.out.println("MISS--creating instance.");
                // Class.forName plus newInstance needs a public no-argument constructor; the cast
                // requires the class to be an ActionHandler.
                ah =  (ActionHandler) Class.forName(handlerClass).newInstance();
                _handlerCache.put(handlerClass,ah);
                outputHandlers();
            }
            catch (Exception e) {
                log.error("Problem building ActionHandler: " + handlerClass + " for Action: " + action + "...  Returning null ActionHandler.");
                return null;
            }
        } else {
            log.debug("ActionHandlerCache HIT on " + handlerClass + " for action " + action);
        }
        return ah;
    }
    
    /**
     * Exact, case-sensitive lookup in the fixed table; "GetForm" finds nothing and returns null.
     */
    public String getHandlerClassForAction(String action) {
        return (String) tempMapping.get(action);
    }
    
    private void setupTemporaryActionMapping() {
        // Putting the same action twice would keep only the last class, since HashMap replaces the
        // earlier value.
        tempMapping = new HashMap();
        tempMapping.put("default","com.zalrefen.forms.FormHandler");
        tempMapping.put("getForms","com.zalrefen.forms.FormHandler");
        tempMapping.put("getForm","com.zalrefen.forms.FormHandler");
        tempMapping.put("getPage","com.zalrefen.forms.FormHandler");
        tempMapping.put("getSection","com.zalrefen.forms.FormHandler");
        tempMapping.put("postSection","com.zalrefen.forms.FormHandler");
        tempMapping.put("getQuestions","com.zalrefen.forms.FormHandler");
        tempMapping.put("getQuestion","com.zalrefen.forms.FormHandler");    
        tempMapping.put("postQuestion","com.zalrefen.forms.FormHandler");
        tempMapping.put("addQuestion","com.zalrefen.forms.FormHandler");
        tempMapping.put("addSection","com.zalrefen.forms.FormHandler");
        tempMapping.put("removeSection","com.zalrefen.forms.FormHandler");
        tempMapping.put("addPage","com.zalrefen.forms.FormHandler");
        tempMapping.put("postPage","com.zalrefen.forms.FormHandler");
        
        tempMapping.put("viewForm","com.zalrefen.forms.BuilderHandler");
        tempMapping.put("saveForm","com.zalrefen.forms.BuilderHandler");
        tempMapping.put("viewFormItems","com.zalrefen.forms.BuilderHandler");
           
        // Demo App handling   
        
        tempMapping.put("welcome","com.zalrefen.rental.RentalHandler");    
        tempMapping.put("logout","com.zalrefen.rental.RentalHandler");
        
        tempMapping.put("rpSearch","com.zalrefen.rental.RentalHandler");
        
        tempMapping.put("rpLogin","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpPostLogin","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpPostSearch","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpAddListing","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpPostListing","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpPostListingAmenities","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpViewMyListings","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpViewListing","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpViewLister","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpEditListing","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpLogout","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpViewMyInfo","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpViewMyAccounting","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpViewMyStatistics","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpPostMyInfo","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpViewListerListings","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpRegister","com.zalrefen.rental.RentalHandler");
        tempMapping.put("rpPostRegistration","com.zalrefen.rental.RentalHandler");
    
        // Herald Stuff
        tempMapping.put("hrWelcome","com.cmcherald.content.ContentHandler");
        tempMapping.put("hrSelectPub","com.cmcherald.content.ContentHandler");
        tempMapping.put("hrPostContent","com.cmcherald.content.ContentHandler");
        tempMapping.put("hrAddContent","com.cmcherald.content.ContentHandler");
        tempMapping.put("hrPostIssue","com.cmcherald.content.ContentHandler");
        tempMapping.put("hrAddIssue","com.cmcherald.content.ContentHandler");
        tempMapping.put("hrViewIssue","com.cmcherald.content.ContentHandler");
        tempMapping.put("hrViewSponsors","com.cmcherald.content.ContentHandler");
        tempMapping.put("hrAddSponsor","com.cmcherald.content.ContentHandler");
        tempMapping.put("hrPostSponsor","com.cmcherald.content.ContentHandler");
        tempMapping.put("hrViewSalespeople","com.cmcherald.content.ContentHandler");
        tempMapping.put("hrAddSalesperson","com.cmcherald.content.ContentHandler");
        tempMapping.put("hrPostSalesperson","com.cmcherald.content.ContentHandler");
        tempMapping.put("hrViewContent","com.cmcherald.content.ContentHandler");

    }
    
    /**
     * Logs every cached class name after each new entry; it runs inside the synchronized
     * getActionHandler, so the set cannot change during the loop.
     */
    private void outputHandlers() {
        log.debug("A handler was added to the cache.  The full list is now:");
        Iterator i = _handlerCache.keySet().iterator();
        while (i.hasNext()) {
            String c = (String) i.next();
            log.debug("  ->" + c);
        }
    }
}
