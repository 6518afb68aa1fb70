package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.ServiceResponse;

/**
 * The callback form of a {@link CustomAsyncTask} used by the XML services: the result that the
 * request yields (the reply text, a parsed object, an ObjectContainer or a DataPayload) is
 * handed to writeXml, and a failed response to acceptLogger.
 */
public interface XmlStreamWriter<T> extends AsyncCallback<T> {
    void writeXml(T result);

    void acceptLogger(ServiceResponse error);

    @Override
    default void onSuccess(T result) {
        writeXml(result);
    }

    @Override
    default void onFailure(ServiceResponse error) {
        acceptLogger(error);
    }
}
