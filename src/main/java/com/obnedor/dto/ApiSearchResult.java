/*
 * Holds search results of element type T together with metadata, which is either built from an
 * ApiPaging or supplied directly. Both public constructors start with an empty result list for
 * callers to fill. The fields are public and are also exposed through getters and setters.
 */
package com.obnedor.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiSearchResult<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public ApiSearchResultMetadata metadata;

    public ArrayList<T> results;

    /**
     * The private no-argument constructor leaves both metadata and results null.
     */
    @SuppressWarnings("unused")
    private ApiSearchResult() {

    }

    public ApiSearchResult(ApiPaging apiPaging) {
    	this.metadata = new ApiSearchResultMetadata(apiPaging);
		this.results = new ArrayList<T>();
	}
    public ApiSearchResult(ApiSearchResultMetadata searchResultMetadata) {
    	this.metadata = searchResultMetadata;
		this.results = new ArrayList<T>();
	}

	public ApiSearchResultMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ApiSearchResultMetadata metadata) {
        this.metadata = metadata;
    }

    public ArrayList<T> getResults() {
        return results;
    }

    public void setResults(ArrayList<T> results) {
        this.results = results;
    }
}
