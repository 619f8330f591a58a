/*
 * Wraps one Location as an event for adding a location.
 */
package com.talroro.weather.event

import com.talroro.weather.model.Location

class LocationAddEvent(val location: Location)
