/*
 * Drives ActionServlet, ActionContext, ActionHandlerCache and RentalHandler through Spring mock
 * requests and responses. The servlet picks a handler from the "action" parameter, calls it and
 * forwards to a JSP, so the tests check the forwarded URL and the attributes copied onto the
 * request. multipart writes a raw multipart body by hand to exercise the upload parser. Uploaded
 * files land in Constants.UPLOADDIR and, once attached, move to Constants.PICTUREDIR, so tests
 * delete them afterwards. The upload test needs TestDB.register, and RentalHandler.instances is
 * shared static state, so the cache test compares counts before and after a lookup.
 */
package com.zalrefen.framework.action;

import static org.junit.Assert.*;

import com.zalrefen.framework.Constants;
import com.zalrefen.framework.TestDB;
import com.zalrefen.framework.dbio.Widget;
import com.zalrefen.rental.RentalHandler;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.ServletException;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ActionServletTest {

  /**
   * The same value must appear in the body's delimiters and in the content type header, or the
   * parser cannot split the parts.
   */
  private static final String BOUNDARY = "----boundary42";

  /**
   * The servlet writes attributes onto the request itself, so callers keep req to read them after
   * this returns.
   */
  private static MockHttpServletResponse run(MockHttpServletRequest req) throws Exception {
    MockHttpServletResponse res = new MockHttpServletResponse();
    new ActionServlet().service(req, res);
    return res;
  }

  private static MockHttpServletRequest multipart(String action, String title, String fileName, String content) {
    String crlf = "\r\n";
    // Three parts are built: the action field, the title field and one file part named photo.
    // Lines end in CRLF, and the closing delimiter ends with "--".
    String body = "--" + BOUNDARY + crlf + "Content-Disposition: form-data; name=\"action\"" + crlf + crlf + action + crlf
        + "--" + BOUNDARY + crlf + "Content-Disposition: form-data; name=\"title\"" + crlf + crlf + title + crlf
        + "--" + BOUNDARY + crlf + "Content-Disposition: form-data; name=\"photo\"; filename=\"" + fileName + "\"" + crlf
        + "Content-Type: text/plain" + crlf + crlf + content + crlf + "--" + BOUNDARY + "--" + crlf;
    // The anonymous subclass reports a multipart content type that carries the boundary, and the
    // request's body is read against it.
    MockHttpServletRequest req = new MockHttpServletRequest("POST", "/action") {
      public String getContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
      }
    };
    req.setContent(body.getBytes());
    return req;
  }

  @Test
  public void requestWithoutHandlerShowsHome() throws Exception {
    // No RentalHandler method serves this action, yet the servlet is expected to forward home and
    // still set a fixed name attribute.
    MockHttpServletRequest req = new MockHttpServletRequest("GET", "/action");
    req.addParameter("action", "hrWelcome");
    MockHttpServletResponse res = run(req);
    assertEquals("/home.jsp", res.getForwardedUrl());
    assertEquals("Jane Doe", req.getAttribute("name"));
  }

  @Test
  public void mappedHandlerIsInvokedWithSessionValues() throws Exception {
    MockHttpServletRequest req = new MockHttpServletRequest("GET", "/action");
    req.addParameter("action", "welcome");
    req.addParameter("who", "Ann");
    // The session's user value is expected to be copied to a request attribute of the same name,
    // and the request itself is exposed as "req".
    req.getSession().setAttribute("user", "ann@example.com");
    MockHttpServletResponse res = run(req);
    assertEquals("/home.jsp", res.getForwardedUrl());
    assertEquals("Welcome Ann", req.getAttribute("Message"));
    assertEquals("ann@example.com", req.getAttribute("user"));
    assertSame(req, req.getAttribute("req"));
  }

  @Test
  public void missingHandlerMethodIsAServletException() throws Exception {
    MockHttpServletRequest req = new MockHttpServletRequest("GET", "/action");
    // The cause being NoSuchMethodException shows that the action resolves to a handler class
    // without a matching handle_ method, and that the servlet wraps the reflection failure in a
    // ServletException.
    req.addParameter("action", "logout");
    try {
      run(req);
      fail();
    } catch (ServletException e) {
      assertTrue(e.getCause() instanceof NoSuchMethodException);
    }
  }

  @Test
  public void handlerWithoutActionGivesErrorPage() throws Exception {
    MockHttpServletRequest req = new MockHttpServletRequest("GET", "/action");
    // handleAction is called directly on a request with no action parameter, and it answers with
    // the error view and a message instead of throwing.
    ActionResponse r = new RentalHandler().handleAction(new ActionContext(req, new MockHttpServletResponse()));
    assertEquals("error", r.getView());
    assertEquals("Action not specified.", r.getResponse("Error"));
  }

  @Test
  public void cacheCreatesOneHandlerPerClass() {
    // welcome and rpSearch resolve to the same RentalHandler object, and the constructor count
    // taken after the first lookup shows that the second lookup built nothing. An unknown action,
    // null and getForms all give null.
    ActionHandlerCache cache = ActionHandlerCache.getActionHandlerCache();
    ActionHandler welcome = cache.getActionHandler("welcome");
    int created = RentalHandler.instances;
    assertTrue(welcome instanceof RentalHandler);
    assertSame(welcome, cache.getActionHandler("rpSearch"));
    assertEquals(created, RentalHandler.instances);
    assertNull(cache.getActionHandler("noSuchAction"));
    assertNull(cache.getActionHandler(null));
    assertNull(cache.getActionHandler("getForms"));
  }

  @Test
  public void contextReadsFieldsAndSession() {
    MockHttpServletRequest req = new MockHttpServletRequest("GET", "/action");
    req.addParameter("a", "1");
    req.addParameter("b", "2");
    ActionContext ctx = new ActionContext(req, new MockHttpServletResponse());
    assertEquals("2", ctx.getField("b"));
    // The field map keeps the order in which parameters were added, as its toString shows.
    assertEquals("{a=1, b=2}", ctx.getFieldMap().toString());
    assertEquals("[a, b]", ctx.getFieldNames().toString());
    assertEquals("[1, 2]", ctx.getFieldValues().toString());
    assertFalse(ctx.isMultipartContent());
    // Session values pass straight through to the HttpSession of the request.
    ctx.setSessionValue("k", "v");
    assertEquals("v", req.getSession().getAttribute("k"));
    assertEquals("v", ctx.getSessionValue("k"));
  }

  @Test
  public void multipartFieldsAndFileAreParsed() throws Exception {
    MockHttpServletRequest req = multipart("hrWelcome", "Flat", "notes.txt", "hello");
    ActionContext ctx = new ActionContext(req, new MockHttpServletResponse());
    // A context built by hand must have parseMultipartContent called before fields come from the
    // parts. The file is saved under UPLOADDIR with the client's file name, which is also its key
    // in the file map.
    ctx.parseMultipartContent(req);
    assertTrue(ctx.isMultipartContent());
    assertEquals("Flat", ctx.getField("title"));
    assertEquals("hrWelcome", ctx.getFieldMap().get("action"));
    File f = (File) ctx.getFileMap().get("notes.txt");
    assertEquals(new File(Constants.UPLOADDIR, "notes.txt"), f);
    assertEquals("hello", new String(Files.readAllBytes(f.toPath())));
    f.delete();
  }

  @Test
  public void uploadedPictureIsAttachedToEntity() throws Exception {
    // The database is needed because attaching a picture inserts a Picture row.
    TestDB.register();
    MockHttpServletRequest req = multipart("rpPostListing", "Loft", "front.jpg", "jpegdata");
    MockHttpServletResponse res = run(req);
    assertEquals("/home.jsp", res.getForwardedUrl());
    assertEquals("Loft", req.getAttribute("Message"));
    assertEquals(Boolean.TRUE, req.getAttribute("attached"));

    // attachPictureToEntity sets the picture id and URL on the Widget and renames the file to
    // "<id>_<name>"; for id 7 that gives 7_front.jpg under /pictures/, and the file no longer
    // exists in UPLOADDIR.
    Widget listing = (Widget) req.getAttribute("listing");
    int id = listing.getMainPictureId();
    assertEquals("/pictures/" + id + "_front.jpg", listing.getMainPictureUrl());
    assertEquals(id + "_front.jpg", TestDB.query("SELECT Filename FROM Picture WHERE Id=" + id));
    File moved = new File(Constants.PICTUREDIR + id + "_front.jpg");
    assertEquals("jpegdata", new String(Files.readAllBytes(moved.toPath())));
    assertFalse(new File(Constants.UPLOADDIR, "front.jpg").exists());
    moved.delete();
  }

  @Test
  public void pictureIsNotAttachedWithoutMultipart() throws Exception {
    // A plain POST carries no file, so the handler still runs but reports attached as FALSE.
    MockHttpServletRequest req = new MockHttpServletRequest("POST", "/action");
    req.addParameter("action", "rpPostListing");
    run(req);
    assertEquals(Boolean.FALSE, req.getAttribute("attached"));
  }
}
