package com.peldaria.servicesuite.http;

import com.peldaria.ds.config.HttpRequestResponse;

public interface RequestListener {
    
    public void requestProcessed(HttpRequestResponse message);
}
