// Stand-in for androidx.camera.camera2.internal.compat, which is served only by Google's Maven.
package androidx.camera.camera2.internal.compat

import android.hardware.camera2.CameraManager

class p_2(@JvmField val b: CameraManager.AvailabilityCallback)
