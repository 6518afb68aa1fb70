package edu.alrizo.library.interfaces;

import edu.alrizo.library.model.response.MobileResponse;

/**
 * This interface is called back from an asynchronous network request to
 * get notifications on it's status.
 */
public interface WebServiceRequestListener<T extends MobileResponse> {

	/**
	 * The asynchronous task has started
	 *
	 */
	void onRequestStarted();

	/**
	 * The asynchronous task has completed but has failed for some reason
	 *
	 * @param info      A MobileResponse object containing specific failure data
	 */
	void onRequestFailure(T info);

	/**
	 * The asynchronous task has been completed successfully or with any errors
	 */
	void onRequestEnded();

	/**
	 * The asynchronous task has completed successfully
	 *
	 * @param message   A MobileResponse object containing response data
	 */
	void onRequestSuccess(T message);

	/**
	 * The asynchronous task has been cancelled early
	 */
	void onRequestCancelled();

}
