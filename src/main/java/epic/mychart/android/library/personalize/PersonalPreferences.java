package epic.mychart.android.library.personalize;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * A class that represents a user updatable person personal preference details
 */

public class PersonalPreferences
{
    @SerializedName("PatientIndex")
    private int _patientIndex;

    @SerializedName("PhotoStatus")
    private PersonalPhotoStatus  _photoStatus;

    @SerializedName("DisplayName")
    private String _updatedNickname;

    @SerializedName("ColorIndex")
    private Integer _updatedColorIndex;

    @SerializedName("Photo")
    private PersonalPhoto _updatedPhoto;

    private transient IPEPerson person;

    /**
     * Return the updated personal preference color on a personal preference.
     *
     * @param context A context; can't be null.
     * @return The updated color.
     */

    public int getColor(Context context)
    {
        if(_updatedColorIndex!= null){
           // Needs WebServer.currentServer to be set; without an updated index the person's own
           // color is used.
           return WebServer.currentServer.getBrandingTheme().getPersonColor(context, _updatedColorIndex);
       }else{
           return person.getColor(context);
       }

    }

    /**
     * Return the updated personal preference photo on a personal preference.
     * @param context A context; can't be null.
     * @return The updated photo.
     */

    public Bitmap getPhoto(Context context)
    {
        // A deletion wins over the person's stored photo, so null is returned even when the person
        // still has one.
        if(_photoStatus == PersonalPhotoStatus.PHOTO_DELETED) {
            return null;
        }

        if (_updatedPhoto != null) {
            // Use updated photo
            return _updatedPhoto.getBitmap();
        } else {
            return person.getPhoto(context, false, null);
        }
    }

    /**
     * Return the updated nickname on a personal preference.
     *
     * @return The updated nickname.
     */

    public String getNickname()
    {
        if(_updatedNickname != null){
            // Use updated name
            return _updatedNickname;
        }else{
            return person.getNickname();
        }
    }

    /**
     * Return the person of this personal preference.
     *
     * @return The person.
     */
    public IPEPerson getPerson()
    {
        return person;
    }

    /**
     * A function to check if there are any changes in personal preference
     *
     * @param context A context; can't be null.
     * @return boolean to indicate if there are any changes to personal preference
     */
    public boolean hasChanges(Context context)
    {
        return isNicknameChanged() || isColorChanged(context) || isPhotoChanged();
    }

    /**
     * A function to check if there are any changes of the color in personal preference
     *
     * @param  context A context; can't be null.
     * @return boolean to indicate if there are any changes to the color in personal preference
     */
    private boolean isColorChanged(Context context)
    {
        if(_updatedColorIndex == null){
            return false;
        }
        // An Integer is compared with an int here, so it is unboxed and compared by value.
        return  _updatedColorIndex != WebServer.currentServer.getBrandingTheme().findPersonColorIndex(context, person.getColor(context));
    }

    /**
     * To set the updating nickname in a personal preference.
     *
     * @param nickname nickname for a user; can't be null.
     */
    public void setNickname(String nickname)
    {
        // Strip spaces from nickname.
        String lastTry = nickname.trim();

        // If nickname is blank, use the full name
        if (StringUtils.isNullOrWhiteSpace(lastTry)) {
            // A blank or space-only nickname falls back to the full name, so the stored nickname
            // is never blank; a null argument throws.
            _updatedNickname = person.getFullname();
        } else {
            _updatedNickname = lastTry;
        }
    }

    /**
     * To set updated photo to not available
     */
    public void clearPhoto()
    {
        _updatedPhoto = null;
        // Clearing the updated photo together with the status makes save take the delete branch.
        _photoStatus = PersonalPhotoStatus.PHOTO_DELETED;
    }

    /**
     * To set the updating colorIndex in a personal preference.
     */
    public void setColorIndex(Integer colorIndex) {
        _updatedColorIndex = colorIndex;
    }

    /**
     * To set the updating photo in a personal preference. For non-deletion
     * @param bitmap update photo in a top-level user personal preference in Bitmap format
     */
    public void setPhoto(Bitmap bitmap) {
        // The bitmap is JPEG-encoded right away, so this call does real work on the calling
        // thread.
        _updatedPhoto = new PersonalPhoto(bitmap);
        _photoStatus = PersonalPhotoStatus.PHOTO_SET;
    }

    /**
     * To update person nickname, color and profile picture locally in the person object
     */
    public void save()
    {
        // Only fields that were set are pushed, so untouched preferences keep the person's current
        // values.
        if(_updatedNickname != null) {
            person.updateNickname(_updatedNickname);
        }

        if (_updatedColorIndex != null) {
            person.updateColorIndex(_updatedColorIndex);
        }

        // Update or Delete Photo
        if (_updatedPhoto != null ) {
            // Update
            person.updatePhoto(_updatedPhoto.getBitmap());
        } else if(_photoStatus == PersonalPhotoStatus.PHOTO_DELETED) {
            // Delete
            // Drop the cached photo data
            ImageLoader.invalidateCache(new PersonPhotoDataSource(person, null, null));
            // The image cache is cleared first so a cached copy of the old photo is not shown
            // after deletion.
            person.updatePhoto(null);
        }


    }

    /**
     * Constructor to be used to create a top-level user personal preference
     * @param context A context; can't be null.
     * @param person The person associated with this PersonalPreference.
     */
    public PersonalPreferences(Context context, IPEPerson person) {
        if(person instanceof IPEPatientIndex) {
           // Persons without a patient index get -1.
           _patientIndex = ((IPEPatientIndex) person).getPatientIndex();
        } else {
            _patientIndex = -1;
        }
        this.person = person;
        // The starting status reflects whether the person already has a photo, so a later getPhoto
        // with no edits still returns that photo.
        if (person.getPhoto(context, false, null) != null) {
            _photoStatus = PersonalPhotoStatus.PHOTO_SET;
        } else {
            _photoStatus = PersonalPhotoStatus.NO_PHOTO;
        }
    }

    private boolean isNicknameChanged() {
        if(_updatedNickname == null){
            return false;
        }
        // A nickname set to the current value counts as unchanged.
        return !_updatedNickname.equals(person.getNickname());
    }

    private boolean isPhotoChanged() {
        // A photo counts as changed if a new one was set or the photo was deleted
        boolean changed = false;

        boolean isPhotoSet = _updatedPhoto != null;
        boolean isPhotoDeleted = _photoStatus == PersonalPhotoStatus.PHOTO_DELETED;

        // Setting any photo counts as a change even if it is the same image, and so does a
        // deletion when no photo existed.
        if(isPhotoSet) {
          changed = true;
        } else if(isPhotoDeleted) {
          changed = true;
        }

        return changed;
    }

    public PersonalPhotoStatus getPhotoStatus() {
        return _photoStatus;
    }
}
