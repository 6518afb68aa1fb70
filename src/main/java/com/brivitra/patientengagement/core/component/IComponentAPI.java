package com.brivitra.patientengagement.core.component;

/**
 * Base interface of every component API registered with ComponentAPIProvider.
 */
public interface IComponentAPI {
}
