/*
 * One help-grid entry: its tap-dispatch id, icon resource and label.
 */
package com.valvirix.sactin.help

data class HelpListingModel(var id: Int, var image: Int, var data: String)
