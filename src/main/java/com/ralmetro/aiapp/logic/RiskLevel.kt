/*
 * Declared highest first, so HIGH has the smallest ordinal.
 */
package com.ralmetro.aiapp.logic

enum class RiskLevel { HIGH, MEDIUM, LOW }
