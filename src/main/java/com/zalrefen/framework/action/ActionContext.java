/*
 * Wraps one HTTP request, its response and its session so handlers can read form input and session
 * values through a single object. Plain requests answer field lookups straight from the servlet
 * parameters. After parseMultipartContent runs, the same lookups read maps filled from the
 * multipart body instead, and uploaded files become reachable through getFileMap. The session is
 * fetched once in the constructor and shared by every session accessor.
 */
package com.zalrefen.framework.action;

import com.zalrefen.framework.Constants;
import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ActionContext {

// This class should always be initialized with a request and a response
// object, and provide all the information needed to respond ot a user action.
// The request object alone should contain enough into in most cases.
// Always the request and the response object should be available.

    // Fields
    private HttpSession _session;
    private HttpServletRequest _request;
    private HttpServletResponse _response;
    private static SystemLog log = SystemManager.getLog(ActionContext.class.getName());
    
    /**
     * Switches getField and getFieldMap from request parameters to the parsed multipart maps; only
     * parseMultipartContent sets it.
     */
    private boolean isMultipartContent = false;
    private Map multifields = null;
    /**
     * Keyed by the name the file was saved under on disk, not by the form field name; stays null
     * until parseMultipartContent runs.
     */
    private Map multifiles = null;
    public static final String UPLOADDIR = Constants.UPLOADDIR;
    /**
     * Upper bound on the multipart body: 1024 * 1024 = 1,048,576 bytes.
     */
    public static final int MAXPOSTSIZE = 1024 * 1024; // 1 MB
    
    // ######################## Constructor ####################################

    public ActionContext(HttpServletRequest request, HttpServletResponse response) {
        // getSession() with no argument creates a session when the request has none, so _session
        // is never null here.
        this._session = request.getSession();
        this._request = request;
        this._response = response;
        log.debug("New ActionContext for session ID:" + _session.getId());
    }

    // ####### Getters for internals... these go to their actual object #######
    
    public HttpSession getSession() {
        return this._session;
    }
    
    public HttpServletRequest getRequest() {
        return this._request;
    }
    
    public HttpServletResponse getResponse() {
        return this._response;
    }
    
    public boolean isMultipartContent() {
        return this.isMultipartContent;
    }
    
    // ###### Convinience stuff here meant to reduce work elsewhere

    public void setSessionValue(String key, Object value) {
        this._session.setAttribute(key, value);
    }
    
    public Object getSessionValue(String key) {
        return this._session.getAttribute(key);
    }
    
    public String getField(String key) {
        if (isMultipartContent)
            return (String) multifields.get(key);
        else
            return this._request.getParameter(key);
    }
    
    public Map getFieldMap() {
        // In multipart mode the live field map is returned, so edits to it change what later
        // getField calls see.
        if (isMultipartContent)
            return multifields;
        else {
            // Each parameter keeps only its first value, since getParameter returns the first of
            // several; the map is a fresh copy, so changes to it do not reach the request.
            HashMap map = new HashMap(_request.getParameterMap().size());
            Enumeration e = _request.getParameterNames();
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                String val = _request.getParameter(name);
                map.put(name,val);
            }
            return map;
        }
    }
    
    public Map getFileMap() {
        return multifiles;
    }
    
    /**
     * For a plain request each call builds a new map, so the returned names are a snapshot.
     */
    public Collection getFieldNames() {
        return getFieldMap().keySet();
    }
    
    public Collection getFieldValues() {
        return getFieldMap().values();
    }
    
   public void parseMultipartContent(HttpServletRequest  req) throws IOException
   {
       // The flag and empty maps are set before parsing, so if MultipartRequest throws, getField
       // returns null for every key rather than falling back to request parameters.
       isMultipartContent = true;
       multifields = new HashMap();
       multifiles  = new HashMap();
       // MultipartRequest reads the body of the passed request, not the stored one, writes
       // uploaded files into UPLOADDIR and throws IOException when the body exceeds MAXPOSTSIZE.
       MultipartRequest multi = new MultipartRequest(req,UPLOADDIR,MAXPOSTSIZE);
       Enumeration params = multi.getParameterNames();
       // loop through parameters, stuff them into field map
       while (params.hasMoreElements()) {
           String name = (String) params.nextElement();
           String value = multi.getParameter(name);
           log.debug("parsed multipart form field: " + name + "=" + value);
           multifields.put(name,value);
       }
       // loop through files
       Enumeration files = multi.getFileNames();
       while (files.hasMoreElements()) {
           String name = (String) files.nextElement();
           String filename = multi.getFilesystemName(name);
           String originalFilename = multi.getOriginalFileName(name);
           String type = multi.getContentType(name);
           File f = multi.getFile(name);
           log.debug("parsed multipart file with name: " + name);
           log.debug("-filename: " + filename);
           log.debug("-originalFilename: " + originalFilename);
           log.debug("-type: " + type);
           if (f!=null) {
               log.debug("--f.getName(): " + f.getName());
               log.debug("--f.exists(): " + f.exists());
               log.debug("--f.length(): " + f.length());
           }
           multifiles.put(filename,f);
       }
   }
    
}
