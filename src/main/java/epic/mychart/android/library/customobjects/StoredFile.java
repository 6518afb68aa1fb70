package epic.mychart.android.library.customobjects;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.brivitra.patientengagement.core.utilities.UriUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Representation of a file stored in the directory returned by {@link StoredFile#getStorageDirectory}.
 */
public class StoredFile implements Parcelable {

   private File file;
   private Uri fileUri;
   private Uri providerUri;

   /**
    * Returns the directory where files of the given type are saved.
    *
    * @param context The context for the appropriate storage directory.
    * @param fileType The FileType indicating which directory to use.
    * @return The File for the location to be used.
    */
   public static File getStorageDirectory(Context context, FileUtil.FileType fileType) {
      return FileUtil.getDirectory(context, fileType);
   }

   /**
    * Makes a copy of the file referenced by the Uri. JPEG and PNG images are rotated and re-compressed.
    *
    * @param context The context for the appropriate storage directory.
    * @param fileType The FileType indicating which directory to use.
    * @param sourceUri The uri of the file to be copied.
    * @return The StoredFile of the copy, or null if it could not be made.
    */
   public static StoredFile copyFromUri(Context context, FileUtil.FileType fileType, Uri sourceUri) {
      String extension = UriUtil.getFileExtension(context, sourceUri);
      // Creates an empty, timestamp-named file first; if creation failed, hasFile() is false and
      // null is returned.
      StoredFile destinationFile = new StoredFile(context, fileType, extension);
      if (destinationFile.hasFile()) {
         ContentResolver resolver = context.getContentResolver();
         AssetFileDescriptor fileDescriptor = null;
         InputStream originalFile = null;
         FileOutputStream destinationStream = null;
         try {
            // A content resolver may return null for a readable Uri, so that is handled apart from
            // IOException.
            fileDescriptor = resolver.openAssetFileDescriptor(sourceUri, "r");
            if (fileDescriptor != null) {
               originalFile = fileDescriptor.createInputStream();
               destinationStream = new FileOutputStream(destinationFile.getFile());

               //Only allow JPEG and PNG to be compressed
               boolean canCompress = extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png");

               boolean isCompressed = false;
               if (canCompress) {
                  // The orientation is read through its own descriptor because originalFile will
                  // be consumed by decodeStream.
                  int orientation = getImageOrientation(context, sourceUri);
                  Bitmap image = BitmapFactory.decodeStream(originalFile);
                  if (image != null) {
                     image = StoredFile.rotateBitmap(image, orientation);
                  }
                  // Quality 50 matters only for JPEG; PNG is lossless and ignores it. A null
                  // decoded bitmap is not rotated and falls back to the raw copy.
                  isCompressed = image != null && image.compress(extension.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 50, destinationStream);
               }

               // If compression was attempted, the source and destination are reopened so the raw
               // copy starts from the beginning and replaces any partly written bytes.
               if(!isCompressed){
                  if (canCompress) {
                     TextViewUtil.closeQuietly(destinationStream);
                     TextViewUtil.closeQuietly(originalFile);
                     TextViewUtil.closeQuietly(fileDescriptor);
                     fileDescriptor = resolver.openAssetFileDescriptor(sourceUri, "r");
                     if (fileDescriptor == null) {
                        return null;
                     }
                     originalFile = fileDescriptor.createInputStream();
                     destinationStream = new FileOutputStream(destinationFile.getFile());
                  }
                  // Failed to compress the image, just copy the file to the destination stream.
                  byte[] buffer = new byte[8192];
                  int read;
                  while ((read = originalFile.read(buffer)) > 0) {
                     destinationStream.write(buffer, 0, read);
                  }
               }
            } else {
               return null;
            }
         } catch (IOException e) {
            // On an IO failure the empty destination file is left on disk and is not deleted.
            return null;
         } finally {
            // Close in reverse order of opening; each close is quiet, so one failure does not stop
            // the others.
            TextViewUtil.closeQuietly(destinationStream);
            TextViewUtil.closeQuietly(originalFile);
            TextViewUtil.closeQuietly(fileDescriptor);
         }
         return destinationFile;
      } else {
         return null;
      }
   }

   /**
    * Constructor
    *
    * @param context The context for the appropriate storage directory.
    * @param fileType The FileType indicating which directory to use.
    * @param fileExtension The file extension that the file is using.
    */
   public StoredFile(Context context, FileUtil.FileType fileType, String fileExtension) {
      // Lower-cases the trimmed extension in US locale. For example, " JPG" becomes ".jpg", and
      // the file is named like 1700000000000.jpg.
      String extensionToUse = TextUtil.isEmpty(fileExtension) ? "" : "." + TextUtil.toLowerCaseUs(fileExtension.trim());
      // The name is the current millisecond; if that path is taken, the next free number is used.
      File directory = getStorageDirectory(context, fileType);
      long name = System.currentTimeMillis();
      File newFile = new File(directory, name + extensionToUse);
      try {
         // createNewFile returns false when the file already exists; then the next name is tried.
         while (!newFile.createNewFile()) {
            newFile = new File(directory, ++name + extensionToUse);
         }
         file = newFile;
      } catch (IOException e) {
         file = null;
      }
   }

   /**
    * Used to create this object from a Parcel.
    *
    * @param in Parcel.
    */
   public StoredFile(Parcel in) {
      // The read order matches writeToParcel: file, then fileUri, then providerUri.
      file = (File) in.readSerializable();
      fileUri = in.readParcelable(Uri.class.getClassLoader());
      providerUri = in.readParcelable(Uri.class.getClassLoader());
   }

   /**
    * Returns the uri for this StoredFile if it exists.
    *
    * @return The Uri or null if this object is invalid.
    */
   public Uri getFileUri() {
      if (file == null) {
         return null;
      } else {
         //Lazy load the uri.
         if (fileUri == null) {
            // Cached after the first call, so it reflects the file fixed at construction.
            fileUri = Uri.fromFile(file);
         }
         return fileUri;
      }
   }

   /**
    * Returns the content uri for this StoredFile. Uses the FileProvider to get the Uri to the file.
    *
    * @param context The context this StoredFile is in.
    * @return The content uri for this StoredFile.
    */
   public Uri getContentUri(Context context) {
      if (file == null) {
         return null;
      } else {
         //Lazy load the uri.
         if (providerUri == null) {
            // The authority must match a FileProvider declared by the app; getUriForFile throws
            // IllegalArgumentException when the file lies outside the provider's configured paths.
            providerUri = FileProvider.getUriForFile(context, FileUtil.getMyChartAuthority(context), file);
         }
         return providerUri;
      }
   }

   /**
    * Get the orientation of the photo at the given Uri.
    *
    * @param context The context in which the Uri exists.
    * @param uri The Uri of the Image.
    * @return The orientation of the image. Defaults to 1 (no rotation) if there is an issue with the photo.
    */
   private static int getImageOrientation(Context context, Uri uri) {
      ContentResolver resolver = context.getContentResolver();
      AssetFileDescriptor fileDescriptor = null;
      InputStream originalFile = null;
      try {
         fileDescriptor = resolver.openAssetFileDescriptor(uri, "r");
         // A null descriptor throws a NullPointerException here, which is not an IOException and
         // is not caught.
         originalFile = fileDescriptor.createInputStream();
         ExifInterface exif = new ExifInterface(originalFile);
         //noinspection ConstantConditions
         return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);//1 = no rotation (default)
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         TextViewUtil.closeQuietly(originalFile);
         TextViewUtil.closeQuietly(fileDescriptor);
      }
      return 1;// 1 = no rotation (default)
   }

   /**
    * Rotates the given bitmap to the correct orientation.
    *
    * @param source The Bitmap to be rotated.
    * @param orientation The orientation of the bitmap.
    * @return The correctly oriented Bitmap.
    */
   private static Bitmap rotateBitmap(Bitmap source, int orientation) {
      Matrix matrix = new Matrix();

      // 1 = no rotation
      // Functions treat this as the same as 0.
      if (orientation == 6) {
         matrix.postRotate(90);
      } else if (orientation == 3) {
         matrix.postRotate(180);
      } else if (orientation == 8) {
         matrix.postRotate(270);
      }
      // Always builds the result from the matrix; the caller keeps only the returned bitmap.
      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
   }

   //region Getters/Setters
   /**
    * Returns the File backing this object.
    *
    * @return A File on the filesystem or null if this object is invalid.
    */
   public File getFile() {
      return file;
   }

   /**
    * Returns true if this object has a File backing it, false otherwise.
    *
    * @return Whether a File backs this object.
    */
   public boolean hasFile() {
      return file != null;
   }
   //endregion

   //region Parcelable implementation
   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // File is Serializable; the Uris are Parcelable and may be null if they were never loaded.
      dest.writeSerializable(file);
      dest.writeParcelable(fileUri, flags);
      dest.writeParcelable(providerUri, flags);
   }

   public static final Parcelable.Creator<StoredFile> CREATOR = new Creator<StoredFile>() {
      @Override
      public StoredFile createFromParcel(Parcel source) {
         return new StoredFile(source);
      }

      @Override
      public StoredFile[] newArray(int size) {
         return new StoredFile[size];
      }
   };
   //endregion
}
