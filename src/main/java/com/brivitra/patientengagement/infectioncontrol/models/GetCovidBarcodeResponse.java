/*
 * Carries barcode images from the server as raw byte arrays, split into a test result list and a
 * vaccine list, plus a learn-more link. The static getBarcodeWebService builds the request that
 * returns this response. decodeBitmap turns one byte array from either list into an Android
 * Bitmap.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceProvider;
import com.brivitra.patientengagement.infectioncontrol.webservice.IInfectionControlWebServiceProvider;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetCovidBarcodeResponse implements Serializable{

    @SerializedName("LearnMoreLink")
    private CovidResourceLink _learnMoreLink;

    @SerializedName("TestResultsBarcodes")
    private List<byte[]> _testResultBarcodes;

    @SerializedName("VaccineBarcodes")
    private List<byte[]> _vaccineBarcodes;

    public CovidResourceLink getLearnMoreLink() {
        return _learnMoreLink;
    }

    /**
     * Forwards its arguments to the provider's getBarcodeWebService with a fixed true inserted as
     * the second argument, then casts the result to WebService.
     */
    public static WebService getBarcodeWebService(PatientContext patientContext, boolean ignoreProxySubject, String pinCacheKey, boolean includeDupe, String deviceId) {
        IInfectionControlWebServiceProvider service = InfectionControlWebServiceProvider.getInstance();
        return (WebService) service.getBarcodeWebService(patientContext,
                true,
                ignoreProxySubject,
                pinCacheKey,
                includeDupe,
                deviceId);
    }

    /**
     * Decodes with RGB_565, which stores 16 bits per pixel and no alpha. Scaling is turned off, so
     * the image keeps its encoded pixel size on any screen density. byteArray must not be null,
     * because its length is read. BitmapFactory returns null when the bytes are not a decodable
     * image.
     */
    public static Bitmap decodeBitmap(byte[] byteArray) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inDither = false;
        opt.inScaled = false;

        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opt);
    }

    public List<byte[]> getTestResultBarcodes() {
        return _testResultBarcodes;
    }

    public List<byte[]> getVaccineBarcodes() {
        return _vaccineBarcodes;
    }

}
