/*
 * Returned by RiskModel.assess for one subject or for the totals.
 */
package com.ralmetro.aiapp.logic

data class RiskAssessment(val level: RiskLevel, val score: Int, val reasons: List<RiskReason>)
