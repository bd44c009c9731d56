package com.obnedor.dto;

import java.io.Serializable;

/**
 * Metadata of a page of search results: the paging request the page answers.
 */
public class ApiSearchResultMetadata implements Serializable {
    private static final long serialVersionUID = 1L;

    public ApiPaging paging;

    public ApiSearchResultMetadata(ApiPaging paging) {
        this.paging = paging;
    }
}
