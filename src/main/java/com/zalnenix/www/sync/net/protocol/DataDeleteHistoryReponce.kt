/*
 * Empty response type for the delete-history request; it declares no fields.
 */
package com.zalnenix.www.sync.net.protocol

class DataDeleteHistoryReponce {
}
