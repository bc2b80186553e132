/*
 * Serializable model holding one mutable fname, so it can be passed between components.
 */
package com.example.djkg.index.groupbuy

import java.io.Serializable

class GroupProductModel(var fname: String) : Serializable
{

}
