/*
 * Stand-in for Matisse's Glide image engine (not served here): the system picker draws its own
 * thumbnails, so the engine is only handed on.
 */
package com.zhihu.matisse.engine.impl

class GlideEngine
