/*
 * An empty class with no members beyond the default constructor.
 */
package com.zalnenix.www.base.data

class VDataImpl
