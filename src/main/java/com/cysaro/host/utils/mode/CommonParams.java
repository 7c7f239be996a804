/*
 * Concrete parameter type for app requests; its body adds nothing to YxApiParams.
 */
package com.cysaro.host.utils.mode;

public class CommonParams extends YxApiParams {
}
