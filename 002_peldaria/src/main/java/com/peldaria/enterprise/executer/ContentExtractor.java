package com.peldaria.enterprise.executer;

import com.peldaria.enterprise.tool.RequestDetails;

/**
 * Takes a value out of a recorded response; what the target means depends on
 * the kind of extractor.
 */
public interface ContentExtractor {

	public Object getContent(RequestDetails rd, String target) throws Exception;
}
