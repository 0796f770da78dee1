/*
 * Marker type with no methods for detection status callbacks; it only extends Serializable.
 */
package com.renlarel.org.action.fmp.liveness.lib.callback;

import java.io.Serializable;

public interface IDetectStatusCallback extends Serializable {
}
