/*
 * Empty base type with only a no-argument constructor and no state.
 */
package com.telsatix.lib.utils.socket;

public class BaseRequest {

    public BaseRequest() {

    }
}
