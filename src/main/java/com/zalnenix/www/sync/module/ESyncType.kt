/*
 * Sync types as bit flags, which add, remove and contains combine by bitwise operations on value.
 */
package com.zalnenix.www.sync.module

//同步类型，按位组合
enum class ESyncType (val value: Int) {
    empty(0),
    `data`(1),
    event(2),
    all(3);     //data + event

    fun add( type: ESyncType ) : ESyncType {
        // ORs of values 0 to 3 stay within 0 to 3, so the lookup finds a constant; data.add(event)
        // is 1 or 2 = 3, all.
        return getByValue(value.or(type.value))!!;
    }

    fun remove( type: ESyncType ): ESyncType {
        // Clears the given bits, so all.remove(event) is 3 and not 2, which is 1, data.
        return getByValue( value  and type.value.inv() )!!;
    }

    fun contains( type: ESyncType ) : Boolean {
        return (value and type.value) != empty.value;
    }

    fun isEmpty() : Boolean {
        return this.value == empty.value;
    }

    companion object {
        private val VALUES = values()

        fun getByValue(value: Int): ESyncType?  = VALUES.firstOrNull { it.value == value }
    }

}
