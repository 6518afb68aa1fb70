package epic.mychart.android.library.insurance;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlStreamWriter;

/**
 * An API for requesting or working with insurance-related information
 */
public class InsuranceRequests {
	/** Callback upon receiving coverage list */
	public interface CoveragesCallback {
		/** Dispatched upon a successful fetch of the user's coverage list. */
		void onCoveragesLoaded(CoverageList result);
		/** Dispatched when an API error occurs. */
		void onError(ServiceResponse error);
	}

	/**
	 * Fetches the list of insurance coverages applicable to the active user.
	 *
	 * @param callback the asynchronous result callback
	 */
	public static void fetchCoverages(final CoveragesCallback callback) {
		if (callback == null) {
			// A coverage fetch is useless without a callback, so a null one fails immediately.
			throw new NullPointerException("Callback interface is a required parameter.");
		}

		CustomAsyncTask<CoverageList> task = new CustomAsyncTask<>(
			new XmlStreamWriter<CoverageList>() {
				@Override
				public void writeXml(CoverageList object) {
					// Parsed results and errors are both passed on to the caller unchanged.
					callback.onCoveragesLoaded(object);
				}

				@Override
				public void acceptLogger(ServiceResponse error) {
					callback.onError(error);
				}
			}
		);

		task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
		// The request takes no parameters and acts for the currently active proxy user.
		task.sendRequest("insurance/getcoverages", null, CoverageList.class, "CoveragesResponse", ProxyUser.getActiveIndex());
	}

	/** Callback upon receiving an ID card */
	public interface IdCardCallback {
		/** Dispatched upon a successful fetch of the ID card. */
		void onIdCardLoaded(IdCard result);
		/** Dispatched when an API error occurs. */
		void onError(ServiceResponse error);
	}

	/**
	 * Fetches the ID card for a given coverage.
	 *
	 * @param linkValue identifier that was received by fetching the coverage list
	 * @param callback result handler
	 */
	public static void fetchIdCard(final String linkValue, final IdCardCallback callback) {
		// A missing callback is silently ignored
		if (callback == null) {
			return;
		}

		CustomAsyncTask<IdCard> task = new CustomAsyncTask<>(
			new XmlStreamWriter<IdCard>() {
				@Override
				public void writeXml(IdCard object) {
					callback.onIdCardLoaded(object);
				}

				@Override
				public void acceptLogger(ServiceResponse error) {
					callback.onError(error);
				}
			}
		);

		task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
		// The link value is sent as the only request parameter, for the active proxy user.
		task.sendRequest("insurance/getidcard", new String[] { linkValue }, IdCard.class, "IDCardResponse", ProxyUser.getActiveIndex());
	}
}
