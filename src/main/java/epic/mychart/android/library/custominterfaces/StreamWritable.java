package epic.mychart.android.library.custominterfaces;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An interface that allows object writing itself to a stream.
 */
public interface StreamWritable {
   
   /**
    * Writes this object's content to the stream; the stream stays open and the caller must close
    * it.
    */
   void writeTo(OutputStream stream) throws IOException;
}
