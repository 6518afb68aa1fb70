package com.brivitra.patientengagement.education.book;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationServiceProvider;
import com.brivitra.patientengagement.education.models.GetBookResponse;

/**
 * The ViewModel used to access the web service and get the book information.
 */
public class EducationBookViewModel extends ViewModel {

    /**
     * Created on the first getBook or getBookForEncounter call and reused afterwards, so the first
     * book ID and context decide what this model holds.
     */
    private MutableLiveData bookLiveData;
    private BookErrorListener errorListener;

    /**
     * Connect to the web service using the bookID and PatientContext passed in, and call the error listener on error.
     * @param bookID The ID of the book to load.
     * @param patientContext The PatientContext to use for the web service call.
     */
    private void fetchBook(String bookID, PatientContext patientContext) {
        // The result is delivered with postValue, so observers see it on the main thread whichever
        // thread completes the call.
        EducationServiceProvider.getInstance().getBook(bookID, patientContext).setCompleteListener(new OnWebServiceCompleteListener<GetBookResponse>() {
            @Override
            public void onWebServiceComplete(GetBookResponse getBookResponse) {
                bookLiveData.postValue(getBookResponse.getEducationElementList());
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // Errors are reported only if a listener has been set by then; no error is stored
                // for a listener set later.
                if (errorListener != null) {
                    errorListener.onBookError(e);
                }
            }
        }).run();
    }

    /**
     * Get the book requested by the bookID parameter. If the book is already in memory, return it synchronously. Otherwise fetch the books and return it.
     * @param bookID The ID of the book to load.
     * @param patientContext The PatientContext to use for the web service call.
     * @return A MutableLiveData containing the book's education elements.
     */
    public MutableLiveData getBook(String bookID, PatientContext patientContext) {
        // Later calls return the same LiveData without fetching again, even with a different book
        // ID or context.
        if (bookLiveData == null) {
            bookLiveData = new MutableLiveData<>();
            fetchBook(bookID, patientContext);
        }
        return bookLiveData;
    }

    /**
     * Connect to the web service using the bookID and EncounterContext passed in, and call the error listener on error.
     * @param bookID The ID of the book to load.
     * @param encounterContext The EncounterContext to use to fetch the book
     */
    private void fetchBookForEncounter(String bookID, EncounterContext encounterContext) {
        IPEEncounter encounter = encounterContext.getEncounter();
        // With no encounter nothing is requested, and the returned LiveData never receives a value
        // or an error.
        if (encounter == null) return;
        EducationServiceProvider.getInstance().getBookForEncounter(bookID, encounterContext, encounter.getIdentifier(), encounter.getUniversalIdentifier()).setCompleteListener(new OnWebServiceCompleteListener<GetBookResponse>() {
            @Override
            public void onWebServiceComplete(GetBookResponse getBookResponse) {
                bookLiveData.postValue(getBookResponse.getEducationElementList());
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                if (errorListener != null) {
                    errorListener.onBookError(e);
                }
            }
        }).run();
    }

    /**
     * Get the book requested by the bookID parameter. If the book is already in memory, return it synchronously. Otherwise fetch the books and return it.
     * @param bookID The ID of the book to load.
     * @param encounterContext The EncounterContext to use to fetch the book
     * @return A MutableLiveData containing the book's education elements.
     */
    public MutableLiveData getBookForEncounter(String bookID, EncounterContext encounterContext) {
        // Shares the same LiveData as getBook, so whichever getter runs first decides which
        // request fills it.
        if (bookLiveData == null) {
            bookLiveData = new MutableLiveData<>();
            fetchBookForEncounter(bookID, encounterContext);
        }
        return bookLiveData;
    }

    /**
     * Set the error listener to be called when the web call for the book fails.
     * @param errorListener The error listener to call on book loading error.
     */
    public void setErrorListener2(BookErrorListener errorListener) {
        this.errorListener = errorListener;
    }
    /**
     * Interface to define handling of book loading errors through a callback.
     */
    public interface BookErrorListener {
        void onBookError(WebServiceFailedException e);
    }
}
