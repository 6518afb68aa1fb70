package com.brivitra.patientengagement.core.webview;

import android.net.Uri;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;

public final class CoreWebViewDownloadManagerKt {
   // Converts the uri to a URL wrapped in a kotlin Result; a malformed uri gives a failed Result
   static final Object toURL(Uri uri) {
      Object result;
      try {
         // The Result is returned boxed as Object, and callers unwrap it as a Result of URL.
         result = Result.constructor_impl(new URL(uri.toString()));
      } catch (MalformedURLException e) {
         result = Result.constructor_impl(ResultKt.createFailure(new CoreWebViewDownloadManager.MalformedUrlException(uri.toString(), e)));
      }

      return result;
   }

   // Connects, runs the block on the connection and always disconnects afterwards
   static final <R> R use(HttpURLConnection connection, Function1<? super URLConnection, ? extends R> block) throws IOException {
      R result;
      try {
         // The monitoring callbacks bracket the connect. requestAboutToBeSent runs before it and
         // requestSent after it succeeds. networkError runs only when connect throws, and the
         // error is then rethrown.
         InstrumentationCallbacks.requestAboutToBeSent(connection);

         try {
            connection.connect();
            InstrumentationCallbacks.requestSent(connection);
         } catch (IOException e) {
            InstrumentationCallbacks.networkError(connection, e);
            throw e;
         }

         // Exceptions from the block are not reported to networkError. The finally block still
         // disconnects.
         result = block.invoke(connection);
      } finally {
         connection.disconnect();
      }

      return result;
   }
}
