/*
 * Wraps one HttpURLConnection request: the constructor checks and stores the URL, method, params
 * and a copy of the headers, moves any "filename" map out of the POST params, and marks the call
 * as multipart when a param value is a byte[] or InputStream. executeRequest sets caching,
 * timeouts and headers, then sends the body by method. For PUT and POST the body goes out as JSON,
 * form text, multipart or gzipped JSON. It returns a map whose "code" and "response" entries are
 * filled even on failure. executeRequestForStream hands back the raw GET body instead.
 * setPostListType and setJsonListType must be called before executeRequest to send a list body,
 * and the ETag is only readable after it.
 */
package com.jalvalia.android.api.impl;

import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import android.content.Context;
import android.util.Log;

import com.jalvalia.android.utils.EError;
import com.jalvalia.android.utils.EMethodType;



import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@SuppressWarnings ({ "rawtypes",
                     "unchecked" })
public class ServiceCall extends Common
{
   private static final String TAG = ServiceCall.class.getSimpleName();
   
   // Gates most logging here; the two Log.d calls in executeRequest's fallback branch run
   // regardless.
   private static final boolean appLog = true;

   // Keys of the map that executeRequest returns.
   private static final String RESPONSE = "response";
   private static final String CODE = "code";
   // Read timeout in milliseconds (two minutes); the connect timeout comes from Session.
   private static final int SOCKET_TIMEOUT = 120000;
   private static final int BUFFER_LENGTH = 8192;

   // Each part opens with "--" plus this boundary, and the body ends with "--" plus the boundary
   // plus "--".
   private static final String MULTI_PART_BOUNDARY = "-----------------------";
   private static final String TWO_HYPHEN = "--";
   private static final String LINE_FEED = "\r\n";
  

   private URL mUrl;
   private String method;
   // Param name to file name, used only for binary multipart parts.
   private Map<String, String> fileNameMap;
   // Stays null when the constructor gets null params.
   private Map<String, Object> params;
   private Map<String, Object> headers;

   // Set by executeRequest from the last non-HEAD response read without an exception.
   private String ETag;
   private boolean isMultipartPost = false;

   private boolean isOverrideCache;
   private Context context;

   // Sent instead of params only for a JSON POST or PUT when postListType is true.
   private List jsonListType;
   private boolean postListType = false;

   // The params map is kept by reference, so removing "filename" below also changes the caller's
   // map. The URL is checked only after the params are processed.
   public ServiceCall(String url, String method, Map<String, Object> params,
         Map<String, ?> headerValues, boolean isOverriteCache)
   {
      this.method = method;
      if (params != null)
         this.params = params;
      if (headerValues != null)
      {
         // Copied so the gzip header can be added without touching the caller's map; with null
         // headerValues no header map exists and GET gets no Accept-Encoding.
         Map<String, Object> headers = new HashMap<>(headerValues);
         if (method.equalsIgnoreCase("GET"))
            headers.put("Accept-Encoding", "gzip,deflate");
         this.headers = headers;
      }
      this.isOverrideCache = isOverriteCache;

      // Only POST extracts file names and detects multipart, so a PUT never becomes multipart even
      // with binary values.
      if (method.equalsIgnoreCase("POST") && params != null)
      {
         if (params.get("filename") != null)
         {
            if (!(params.get("filename") instanceof Map))
               throw new IllegalArgumentException("Expected filename parameter to be an instance of Map");

            Map filenames = (Map) params.get("filename");
            for (Object key : filenames.keySet())
            {
               // Every entry must be String to String, e.g. {"photo" -> "a.jpg"}; one Integer
               // value rejects the whole call.
               if (!(key instanceof String) || !(filenames.get(key) instanceof String))
               {
                  throw new IllegalArgumentException(
                        "filenamemap expected to be of the type String->String, "
                              + "but found type = " + key.getClass()
                              + " and value type =" + filenames.get(key).getClass());
               }
            }
            fileNameMap = (Map<String, String>) params.get("filename");
            // Removed so the name map is not sent as an ordinary field.
            this.params.remove("filename");
         }

         // Detect multipart post
         Collection values = params.values();
         // The first byte[] or InputStream value is enough to switch the whole body to multipart.
         for (Object value : values)
         {
            if (value instanceof byte[] || value instanceof InputStream)
            {
               isMultipartPost = true;
               break;
            }
         }

      }

      if (Strings.isNullOrEmpty(url))
      {
         throw new IllegalArgumentException("URL is expected to be non-null");
      }

      try
      {
         // A string with no scheme such as "example.com/x" fails in new URL with
         // MalformedURLException and gets the "malformed" message; characters URI.create rejects
         // raise IllegalArgumentException and take the generic branch.
         mUrl = new URL(URI.create(url).toString());
      }
      catch (Exception e)
      {
         if (e instanceof MalformedURLException)
         {
            throw new IllegalArgumentException("Found a malformed URL -- " + url);
         }
         if(appLog)
         {
            Log.e(TAG, e.getLocalizedMessage());
         }
         throw new IllegalArgumentException("Unable to build the URL ", e);
      }

   }

   // Never throws for request failures: everything is caught and turned into the map. "code" is an
   // Integer from the server but the String "503" in the fallback, so callers should read it
   // through toString.
   public Map<String, Object> executeRequest()
   {
      HttpURLConnection conn = null;

      Map<String, Object> resultMap = new HashMap<String, Object>();

      try
      {
         conn = (HttpURLConnection) mUrl.openConnection();
         conn.addRequestProperty("Connection", "close");
         // Cache-Control: no-cache bypasses cached copies; otherwise the connection is allowed to
         // use the response cache.
         if (isOverrideCache)
         {
            conn.addRequestProperty("Cache-Control", "no-cache");
         }
         else
         {
            conn.setDefaultUseCaches(true);
            conn.setUseCaches(true);
         }
         conn.setConnectTimeout(Session.CONNECTION_TIMEOUT);
         conn.setReadTimeout(SOCKET_TIMEOUT);
         // setRequestProperty replaces earlier values, so a caller's "Connection" or
         // "Cache-Control" header overrides the ones added above.
         if (headers != null)
            setHeaders(conn);

         // valueOf is case-sensitive, so a method such as "get" passes the constructor but throws
         // here and ends in the catch block.
         EMethodType methodType = EMethodType.valueOf(method);
         switch (methodType)
         {
            // PUT shares the POST body logic; doPost sets the request method from the field.
            case PUT:
               doPost(conn);
               break;

            case GET:
               conn.setRequestMethod("GET");
               conn.setDoInput(true);
               break;

            case POST:
               doPost(conn);

               break;

            case DELETE:
               conn.setRequestMethod("DELETE");
               break;

            case HEAD:
               conn.setRequestMethod("HEAD");
               conn.setDoInput(true);
               break;

            default:
               throw new UnsupportedOperationException("Method '" + methodType + "' isn't allowed");
         }

         // Once Session verification is done its application context replaces any context given
         // through setContext.
         if (Session.isIsVerificationDone())
         {
            context = ((Session) Session.getInstance()).getApplicationContext();
         }

         // Only a GET with no network asks for a cached copy; this still works here because a GET
         // has not connected yet.
         if (conn.getRequestMethod().equals("GET") && context != null)
         {
            if (!Utils.isNetworkAvailable(context))
               conn.addRequestProperty("Cache-Control", "only-if-cached");
         }

         // For GET, DELETE and HEAD this call makes the connection and sends the request.
         int responseCode = conn.getResponseCode();
         resultMap.put(CODE, responseCode);

         // HEAD reads no body: "response" holds the Content-Length as an Integer, or -1 if the
         // header is absent.
         if (method.equals(String.valueOf(EMethodType.HEAD)))
         {
            Integer resultLength = conn.getHeaderFieldInt("Content-Length", -1);
            resultMap.put(RESPONSE, resultLength);
            protocolLog(conn, responseCode, String.valueOf(resultLength));
            return resultMap;
         }
         // May be null if reading or gunzipping fails inside getResponseAsString.
         String response = getResponseAsString(conn);
         ETag = conn.getHeaderField("ETag");
         resultMap.put(RESPONSE, response);
         protocolLog(conn, responseCode, response);

      }
      catch (Exception e)
      {
         if(appLog)
         {
            Log.e(TAG, e.getLocalizedMessage(), e);
         }
         // Tries to recover the server's status and error body before falling back. The error body
         // here is read without gzip decoding.
         if (conn != null)
         {
            try
            {
               resultMap.put(CODE, conn.getResponseCode());
            }
            catch (Exception e1)
            {
               if(appLog)
               {
                  Log.e(TAG, String.valueOf(e1.getLocalizedMessage()));
               }
            }
            if (conn.getErrorStream() != null)
            {
               InputStream is = conn.getErrorStream();
               resultMap.put(RESPONSE, readInputStream(is));
            }
         }

         // Without a status, for example after a connect timeout, the code becomes the String
         // "503".
         if (!resultMap.containsKey(CODE))
         {
            resultMap.put(CODE, "503");
            Log.d(TAG, "Code is empty");
         }
         if (!resultMap.containsKey(RESPONSE))
         {
            // The fallback response is the EError UNEXPECTED_ERROR result built with the
            // exception's message.
            resultMap.put(RESPONSE, EError.buildError(EError.UNEXPECTED_ERROR, e.getLocalizedMessage()));
            Log.d(TAG, "Response is empty");
         }

      }
      return resultMap;
   }

   // Each value is sent as its toString form, replacing any earlier value for the same header
   // name.
   private void setHeaders(HttpURLConnection conn)
   {
      if (headers == null)
         return;
      Set<String> keys = headers.keySet();
      for (String key : keys)
      {
         conn.setRequestProperty(key, headers.get(key).toString());
      }
   }

   // Picks the caller's Content-Type if it is a non-empty String, else form encoding. The JSON
   // test is an exact match, so "application/json; charset=utf-8" is sent through the form branch.
   private void doPost(HttpURLConnection conn) throws IOException
   {
      conn.setRequestMethod(method);
      conn.setDoOutput(true);
      conn.setDoInput(true);
      String contentType;
      if (headers != null && headers.get("Content-Type") != null && headers.get("Content-Type") instanceof String
            && !Strings.isNullOrEmpty(headers.get("Content-Type").toString()))
      {
         contentType = headers.get("Content-Type").toString();
      }
      else
      {
         contentType = "application/x-www-form-urlencoded";
      }

      // Perform a normal POST
      if (!isMultipartPost)
      {
         boolean isJsonType = contentType.equalsIgnoreCase("application/json");
         conn.setRequestProperty("Content-Type", contentType);
         if (isJsonType)
         {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Connection", "close");
            conn.connect();
            PrintWriter writer = new PrintWriter(conn.getOutputStream());
            // With postListType true the body is jsonListType written by the inherited mapper;
            // otherwise it is the params map.
            if (isPostListType())
            {
               mapper.writeValue(writer, jsonListType);
            }
            else
            {
               mapper.writeValue(writer, params);
            }

            // Closing the writer flushes the body; the response is read later in executeRequest.
            writer.close();
         }
         else
         {
            conn.setRequestProperty("Connection", "close");
            String str = Utils.appendParams(params);
            // The length comes from getBytes in the platform default charset, which is also the
            // charset PrintWriter uses on the stream, so the declared length matches the bytes
            // written.
            conn.setFixedLengthStreamingMode(str.getBytes().length);
            conn.setRequestProperty("Accept", "application/json");
            conn.connect();
            PrintWriter writer = new PrintWriter(conn.getOutputStream());
            writer.print(str);
            writer.close();
         }
      }
      else
      {
         // Perform a multi part post
         if (contentType.equalsIgnoreCase("multipart/form-data"))
         {
            doMultipartPost(conn);
         }
         else
         {
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
            // Chunked with the default chunk size because the compressed length is unknown in
            // advance.
            conn.setChunkedStreamingMode(0);
            conn.connect();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(conn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gzipOutputStream, "UTF-8"),
                  BUFFER_LENGTH);
            mapper.writeValue(writer, params);
            // Writes the gzip trailer without closing the connection's stream.
            gzipOutputStream.finish();
         }
      }
   }

   // Writes the part headers through the writer, flushes it, then writes the value's toString
   // bytes (default charset) straight to os. The flush keeps the headers ahead of the value, since
   // both write to the same stream.
   private void writeParam(Writer writer, OutputStream os, String paramName, Object paramValue) throws IOException
   {
      writer.write("Content-Type: text/plain");
      writer.write(LINE_FEED);
      writer.write("Content-Disposition: form-data; name=\"");
      writer.write(paramName);
      writer.write("\"");
      writer.write(LINE_FEED);
      writer.write(LINE_FEED);
      writer.flush();

      os.write(paramValue.toString().getBytes());

   }

   // Sends one part per param, e.g. {"a" -> "1"} becomes "--", boundary, CRLF, the text part
   // headers, a blank line, "1", CRLF, then the closing "--", boundary, "--". A List value becomes
   // one part per element under the same name.
   private void doMultipartPost(HttpURLConnection conn) throws IOException
   {
      boolean isBinaryParam;

      conn.setUseCaches(false);
      conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + MULTI_PART_BOUNDARY);
      conn.setRequestProperty("Accept", "application/json");
      conn.setRequestProperty("Connection", "close");

      conn.connect();
      OutputStream os = conn.getOutputStream();
      // Handling Text Params
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"), BUFFER_LENGTH);

      // Iterate over all the params
      Set<String> keys = params.keySet();

      for (String key : keys)
      {
         Object value = params.get(key);

         writer.write(TWO_HYPHEN);
         writer.write(MULTI_PART_BOUNDARY);
         writer.write(LINE_FEED);
         writer.flush();
         isBinaryParam = value instanceof byte[] || value instanceof InputStream;
         if (isBinaryParam)
         {
            writer.write("Content-Type: application/octet-stream");
            writer.write(LINE_FEED);
            writer.write("Content-Transfer-Encoding: binary");
            writer.write(LINE_FEED);

            writer.write("Content-Disposition: form-data; name=\"");
            writer.write(key);
            writer.write("\"");
            // Adds filename only when the map has a non-empty name for this key.
            if (fileNameMap != null && !Strings.isNullOrEmpty(fileNameMap.get(key)))
            {

               writer.write("; filename=\"");
               writer.write(fileNameMap.get(key));
               writer.write("\"");
            }
            writer.write(LINE_FEED);
            writer.write(LINE_FEED);
            writer.flush();

            if (value instanceof byte[])
               os.write((byte[]) value);
            else
               ByteStreams.copy((InputStream) value, os);
         }
         else
         {
            // Check for Array Param Types
            if (value instanceof List)
            {
               List arrayList = (List) value;
               for (int i = 0; i < arrayList.size(); i++)
               {
                  // Element 0 uses the delimiter already written at the top of the loop; each
                  // later element first gets CRLF and a fresh delimiter.
                  if (i > 0)
                     writer.write(LINE_FEED + TWO_HYPHEN + MULTI_PART_BOUNDARY + LINE_FEED);
                  writeParam(writer, os, key, arrayList.get(i));
               }
            }
            else
               writeParam(writer, os, key, value);
         }
         os.flush();
         // This CRLF stays in the writer's buffer until the next delimiter or the final flush
         // sends it.
         writer.write(LINE_FEED);
      }

      writer.write(TWO_HYPHEN);
      writer.write(MULTI_PART_BOUNDARY);
      writer.write(TWO_HYPHEN);
      writer.write(LINE_FEED);
      writer.flush();

      // Forces the request to complete. For a 4xx or 5xx status HttpURLConnection throws here, so
      // executeRequest takes its catch path and reads the status and error body there.
      conn.getInputStream();

   }

   // Logs only the param names, never their values; the response is logged in full when not empty.
   private void protocolLog(HttpURLConnection conn, int responseCode, String response)
   {
      if(appLog)
      {
         Log.d(TAG, "Request URL: " + conn.getURL().toString());
         Log.d(TAG, "Request Method: " + conn.getRequestMethod());
         Log.d(TAG, "Request Params: " + (params == null ? null : params.keySet()));
   
         Log.d(TAG, "Response Code: " + responseCode);
         if (!Strings.isNullOrEmpty(response))
         {
            Log.d(TAG, "Api Response : " + response);
         }
      }

   }

   // Joins lines with no separator, so "a\nb" becomes "ab". Any failure, including a null stream,
   // returns the error text instead of throwing, and the stream is closed in every case.
   private String readInputStream(InputStream inputStream)
   {
      BufferedReader bufferedReader;
      InputStreamReader reader;
      try
      {
         reader = new InputStreamReader(inputStream);
         bufferedReader = new BufferedReader(reader);
         StringBuilder baseSb = new StringBuilder();
         String line;
         while ((line = bufferedReader.readLine()) != null)
         {
            baseSb.append(line);
         }
         bufferedReader.close();
         return baseSb.toString();
      }
      catch (Exception e)
      {
         if(appLog)
         {
            Log.e(TAG, e.getLocalizedMessage(), e);
         }
         return e.getLocalizedMessage() != null ? e.getLocalizedMessage() : EError.UNEXPECTED_ERROR.toString();
      }
      finally
      {
         if (inputStream != null)
         {
            try
            {
               inputStream.close();
            }
            catch (Exception e2)
            {
               if(appLog)
               {
                  Log.e(TAG, e2.getLocalizedMessage(), e2);
               }
            }
         }
      }
   }

   // Statuses 200 to 399 read the normal stream and all others the error stream, e.g. 304 reads
   // getInputStream and 404 reads getErrorStream. Returns null only if something before
   // readInputStream throws, such as a bad gzip header.
   private String getResponseAsString(HttpURLConnection conn)
   {
      String response;
      InputStream inputStream;
      try
      {
         if (conn.getResponseCode() >= HttpURLConnection.HTTP_OK && conn.getResponseCode() < 400)
         {
            inputStream = conn.getInputStream();

            if (isGzipEncoding(conn.getContentEncoding()))
            {
               inputStream = new BufferedInputStream(new GZIPInputStream(inputStream));
            }
         }
         else
         {
            inputStream = conn.getErrorStream();

            if (isGzipEncoding(conn.getContentEncoding()))
            {
               inputStream = new BufferedInputStream(new GZIPInputStream(inputStream));
            }
         }
         response = readInputStream(inputStream);

      }
      catch (Exception ioException)
      {
         if(appLog)
         {
            Log.e(TAG, ioException.getLocalizedMessage(), ioException);
         }
         response = null;
      }

      return response;
   }

   private boolean isGzipEncoding(String contentEncoding)
   {
      // Matches "gzip" in any case, but not a list such as "gzip, br".
      return !Strings.isNullOrEmpty(contentEncoding) && contentEncoding.toLowerCase().equals("gzip");
   }

   // Always a GET, whatever method was given. Returns the body stream only for status 200, null
   // for other statuses, and the error stream (possibly null) on IOException. The caller must
   // close what it gets.
   public InputStream executeRequestForStream()
   {
      InputStream inputStream = null;
      HttpURLConnection conn = null;
      try
      {
         conn = (HttpURLConnection) mUrl.openConnection();
         if (headers != null)
            setHeaders(conn);
         if (isOverrideCache)
         {
            conn.addRequestProperty("Cache-Control", "no-cache");
         }
         else
         {
            conn.setDefaultUseCaches(true);
            conn.setUseCaches(true);
         }
         conn.setConnectTimeout(Session.CONNECTION_TIMEOUT);
         conn.setReadTimeout(SOCKET_TIMEOUT);
         conn.setRequestMethod("GET");
         conn.setDoInput(true);

         // Unlike executeRequest, this uses the Session context without checking verification
         // first.
         Context context = ((Session) Session.getInstance()).getApplicationContext();
         if (context != null)
         {
            if (!Utils.isNetworkAvailable(context))
               conn.addRequestProperty("Cache-Control", "only-if-cached");
         }

         conn.connect();
         int responseCode = conn.getResponseCode();
         protocolLog(conn, responseCode, null);

         if (responseCode == HttpURLConnection.HTTP_OK)
         {
            inputStream = conn.getInputStream();
            if (isGzipEncoding(conn.getContentEncoding()))
            {
               inputStream = new BufferedInputStream(new GZIPInputStream(inputStream));
            }
         }

      }

      catch (IOException e)
      {
         if(appLog)
         {
            Log.e(TAG, e.getLocalizedMessage(), e);
         }
         if (conn != null)
         {
            inputStream = conn.getErrorStream();
         }
      }

      return inputStream;

   }

   @Override
   public int hashCode()
   {

      // Built from URL, params and method only; headers, ETag and the list-body settings do not
      // affect it.
      return new HashCodeBuilder(17, 31).append(mUrl).append(params).append(method).toHashCode();

   }

   public String getETag()
   {
      return ETag;
   }

   // Used by executeRequest only until Session verification is done.
   public void setContext(Context context)
   {
      this.context = context;
   }

   public void setJsonListType(List jsonListType)
   {
      this.jsonListType = jsonListType;
   }

   private boolean isPostListType()
   {
      return postListType;
   }

   public void setPostListType(boolean postListType)
   {
      this.postListType = postListType;
   }

}
