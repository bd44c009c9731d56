package com.obnedor.dto;

import java.io.Serializable;

/**
 * Paging request of an API search (which page of results is asked for); carried into the
 * metadata of the result page.
 */
public class ApiPaging implements Serializable {
    private static final long serialVersionUID = 1L;
}
