/*
 * Sends a request to a subclass method chosen by the request's action field, and builds responses
 * for error and plain view pages. handleAction reads the field, and invokeAction finds a public
 * method named handle_ plus that value, taking one ActionContext, and calls it reflectively.
 * Subclasses supply those methods and can use getPage or getErrorPage to build their results.
 * attachPictureToEntity stores the first uploaded file of a multipart request as a picture and
 * writes its URL and id onto an entity.
 */
package com.zalrefen.framework.action;

import com.zalrefen.framework.Constants;
import com.zalrefen.framework.dbio.DBIOEntity;
import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;
import com.zalrefen.framework.util.Picture;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;

public abstract class ActionHandler
{
    private static SystemLog log = SystemManager.getLog(ActionHandler.class.getName());

    public static final String ADDPICTURESERROR = "Could not add the pictures because of an error.  Try again or contact the system administrator.";

    // ###################################### Handle Action ##########################################
    // This method takes an ActionContext (which is request and a session) and
    // returns an ActionResponse.  This generalized stub determines which action
    // to take and then executes it.
    
    public ActionResponse handleAction(ActionContext ctx) throws Exception
    {
       log.debug("In ActionHandler.handleAction()");
       String action = ctx.getField("action");
    	if (action == null)
		{
			// A missing action yields the error view rather than an exception.
			return getErrorPage("Action not specified.");
		}
		else
		{
			return invokeAction(action, ctx);
		}
	}
    
    // ################################## Invoke Action Method ###########################################
    // This reflectively invokes the action using the "handle_" prefix naming convention
    
    private ActionResponse invokeAction(String action, ActionContext ctx) throws Exception
    {
        // getMethod sees only public methods, inherited ones included, so an action of "save"
        // needs a public handle_save(ActionContext); otherwise NoSuchMethodException propagates to
        // the caller.
        Method m = this.getClass().getMethod("handle_"+action, new Class[] { ActionContext.class });
        // Exceptions thrown inside the handler arrive wrapped in InvocationTargetException, and
        // the cast requires the handler to return an ActionResponse.
        return (ActionResponse) m.invoke(this, new Object[] {ctx});
    }
    
    // ################################## Get Error Page ###################################
    
    public ActionResponse getErrorPage(String error)
    {
       // Built without the context, unlike getPage, and shown in the error view under the Error
       // key.
       ActionResponse r = new ActionResponse();
       r.addResponse("Error", error);
       r.setView("error");
       return r;
    }

    // ################################## Get Page ###################################
    
    public ActionResponse getPage(ActionContext ctx, String viewname)
    {
       ActionResponse r = new ActionResponse(ctx);
       // An empty Message is set so the view gets the key even when there is nothing to say.
       r.addResponse("Message", "");
       r.setView(viewname);
       return r;
    }

    // ################################## Get Page ###################################
    
    public ActionResponse getPage(ActionContext ctx, String viewname, String message)
    {
       ActionResponse r = new ActionResponse(ctx);
       r.addResponse("Message", message);
       r.setView(viewname);
       return r;
    }

    // ######################### Picture crap here ########################
    
    public boolean attachPictureToEntity(DBIOEntity entity, ActionContext ctx) {
        if (ctx.isMultipartContent()) {
            Picture p = new Picture();
            p.setDateCreated(new Date());
            // Only the first value of the file map is used; any further uploaded files are
            // ignored.
            Iterator i = ctx.getFileMap().values().iterator();
            if (i.hasNext()) {
                File file = (File) i.next();   
                p.attachFile(file);
                // The picture is inserted before its location is finalized, and each failure logs
                // and returns false.
                if (!p.insert()) {
                    log.error("attachPictureToEntity: insert failed.");
                    return false;
                }
                else {
                    if (p.finalizeLocation()) {
                        // With a filename of a.jpg this stores /pictures/a.jpg. The URL is set
                        // before update, so if update fails the entity keeps the URL but gets no
                        // MainPictureId.
                        entity.setFieldValue("MainPictureUrl",Constants.PICTUREURL + p.getFilename());
                        log.debug("FILE URL: " + Constants.PICTUREURL + p.getFilename());
                        if (!p.update()) {
                            log.error("ERROR: picture update failed.");
                            return false;
                        }
                        // The id is read only after insert and update have both succeeded.
                        entity.setFieldValue("MainPictureId",new Integer(p.getId()));
                        return true;
                    }
                    else {
                        log.error("Error: could not finalize picture location.");
                        return false;
                    }
                }
            }
            else {
                log.debug("attachPictureToEntity: No file to attach.");
                return false;
            }

        }
        else {
            log.error("attachPictureToEntity called, but ctx is not multipart.  Strange.");
            return false;
        }

    }
    
}
