package oz.server.multipart;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletInputStream;

import org.apache.commons.fileupload.MultipartStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oz.dm.meta.xmldtd.Base64;
import oz.framework.log.OZLogManager;
import oz.util.NullOutputStream;
import oz.version.OZSERVERFRAMEWORKVER;

public class MultipartHandler {

    /**
     * is request has multipart content
     * 
     * @param req
     * @return <code>true</code> if request has multipart form data or multipart
     *         mixed. Otherwise, Returns <code>false</code>.
     */
    public boolean isMultipartRequest(HttpServletRequest req) {
        // Only the prefix is tested, so any multipart subtype passes, and the match is
        // case-sensitive ("Multipart/" is rejected).
        String contentType = req.getHeader("Content-type");
        if (contentType == null)
            return false;
        else if (contentType.startsWith("multipart/")) {
            // content has multipart form data or multipart mixed
            return true;
        }
        return false;
    }

    /**
     * read the first multipart part that has a content type and send it
     * Base64 encoded as plain text.
     * 
     * @param req
     *            http request
     * @param res
     *            http response
     * @throws Exception
     */
    public void echoMultipartAsBase64(HttpServletRequest req, HttpServletResponse res) throws Exception {

        // check request parameters
        if (null == req)
            throw new NullPointerException("request parameter");
        // Same prefix test as isMultipartRequest, but failure here is an exception instead of
        // false.
        String contentType = req.getHeader("Content-type");
        if (null == contentType || !contentType.startsWith("multipart/"))
            throw new Exception("The request doesn't contain a multipart/form-data or multipart/mixed stream, content type header is " + contentType);

        // check request content length
        if (req.getContentLength() == -1)
            throw new Exception("The request was rejected because it's size is unknown"); // a request of unknown size is not processed

        try {

            // find boundary text from http header
            int boundaryStart = contentType.indexOf("boundary=");
            // Without a boundary, the stream cannot be split into parts.
            if (boundaryStart < 0)
                throw new Exception("The request was rejected because no multipart boundary was found");

            // 9 is the length of "boundary=", so everything after it becomes the boundary, e.g.
            // "multipart/form-data; boundary=xyz" gives "xyz".
            byte[] boundary = contentType.substring(boundaryStart + 9).getBytes();
            ServletInputStream st = req.getInputStream();
            //
            MultipartStream ct = new MultipartStream(st, boundary);
            //
            ByteArrayOutputStream bodyData = new ByteArrayOutputStream();
            //
            // exist contents
            boolean boundaryRead = ct.skipPreamble();
            // reject stream that don't have boundary text
            if (boundaryRead == false){
            	throw new Exception("The request was rejected because no multipart boundary was found");
            }
            else {
                // Parts without a content-type header are drained into NullOutputStream to move
                // the stream to the next boundary. The first part that has one is captured and
                // ends the loop. If no part has one, bodyData stays empty.
                while (boundaryRead) {
                    String contentHeader = ct.readHeaders();
                    // The header block is searched case-insensitively anywhere in its text, not
                    // only as a header name.
                    if (contentHeader.toLowerCase().indexOf("content-type") >= 0){
                        ct.readBodyData(bodyData);
                        break;
                    }
                    else{
                        ct.readBodyData(new NullOutputStream());
                    }
                    // This is false after the closing boundary, which ends the loop.
                    boundaryRead = ct.readBoundary();
                }
                //
            }
            
            byte [] fileBody = Base64.encode(bodyData.toByteArray());
            logger.debug("multipart original data size = " + bodyData.size() + ", Base64 encode data size = " + fileBody.length);
            // send stream
            res.setContentType("text/plain");
            // The length is that of the encoded bytes, not of the original part.
            res.setContentLength(fileBody.length);
            
            OutputStream out = new BufferedOutputStream(res.getOutputStream());
            out.write(fileBody, 0, fileBody.length);
            // The buffered stream is flushed but not closed; without the flush the last bytes
            // could stay in the buffer.
            out.flush();
            bodyData.close();

            logger.info("Success to multipart data sending.");

        } // catch IOException from ServletInputStream.read()
        catch (IOException e) {
            // Only the message of the IOException is carried into the new exception.
            throw new Exception("Processing of multipart/form-data request failed. " + e.getMessage());
        }
    }
	
    /**
     * The logger name is the version's log prefix followed by ".server".
     */
    private static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".server");

}
