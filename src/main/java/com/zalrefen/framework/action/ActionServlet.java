/*
 * Dispatches every HTTP method through service, so GET and POST take the same path. A multipart
 * body is parsed into the context, a handler is picked by the action field, and the handler's
 * response supplies request attributes and the JSP view to forward to.
 */
package com.zalrefen.framework.action;

import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet the container calls: wraps each request in an ActionContext, hands it to the
 * ActionHandler mapped to its action (or the DefaultActionHandler), and forwards to the view.
 */
public class ActionServlet extends HttpServlet {

    private static SystemLog log = SystemManager.getLog(ActionServlet.class.getName());

    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        ActionContext ctx = new ActionContext(req, res);
        String type = req.getContentType();
        // Prefix match, because a multipart content type carries a boundary parameter after the
        // media type.
        if (type != null && type.startsWith("multipart/form-data"))
            ctx.parseMultipartContent(req);
        ActionHandler ah = ActionHandlerCache.getActionHandlerCache().getActionHandler(ctx.getField("action"));
        // When the cache returns no handler for the action, the default handler takes the request.
        if (ah == null)
            ah = new DefaultActionHandler();
        ActionResponse r = null;
        try {
            r = ah.handleAction(ctx);
        }
        catch (Exception e) {
            log.error("ActionServlet: handleAction failed: " + e.getMessage());
            // Handler failures reach the container wrapped, and no view is forwarded.
            throw new ServletException(e);
        }
        // Each response entry becomes a request attribute, read from the JSP under its String key.
        Iterator i = r.getResponses().entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            req.setAttribute((String) entry.getKey(), entry.getValue());
        }
        // A view named "home" forwards to /home.jsp.
        req.getRequestDispatcher("/" + r.getView() + ".jsp").forward(req, res);
    }
}
