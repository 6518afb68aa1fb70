/*
 * Gson target for replies that carry only a Success flag, which reads false when the key is
 * absent.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.google.gson.annotations.SerializedName;

public class SingleWebServiceResponse {
   @SerializedName("Success")
   private boolean success;
   public boolean getSuccess() {
       return success;
   }
}
