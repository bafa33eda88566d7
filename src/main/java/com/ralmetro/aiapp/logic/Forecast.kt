package com.ralmetro.aiapp.logic

/**
 * A projection of where attendance is heading over the forecast horizon.
 *
 * [headline] is a single sentence the forecaster builds itself; [projectedPercent]
 * carries the cumulative projected percentage.
 */
data class Forecast(val projectedPercent: Double, val headline: String)
