package edu.alrizo.alrizo.data;

/**
 * Marker interface for AlriZoApp services.
 */
public interface AlriZoAppService {
}
