/*
 * Declares an interface with no methods or constants, so implementing it adds no behavior.
 */
package com.appdynamics.repacked.gson.stream;

public abstract interface b {}
