/*
 * Stand-in for the maker's base library (not served by any registry): the service's name, id and
 * whether it is one of the maker's own products.
 */
package com.jalrenor.base;

import lombok.Value;

@Value
public class JFrogService {
    String serviceName;
    String serviceId;
    boolean jFrogProduct;
}
