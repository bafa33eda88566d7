/*
 * Explanation text with the risk points it adds to a score.
 */
package com.ralmetro.aiapp.logic

data class RiskReason(val text: String, val points: Int)
