/*
 * Dual variants of the processing node and the surface processor that inherit every member
 * unchanged.
 */
package dualprocessing

import app.dispatch.ProcessingNode

import surfaceprocessing.SurfaceProcessorImpl

class DualProcessingNode : ProcessingNode()

class DualSurfaceProcessorImpl : SurfaceProcessorImpl()
