/*
 * Wraps one Location as an event for switching location.
 */
package com.talroro.weather.event

import com.talroro.weather.model.Location

class LocationSwitchEvent(val location: Location)
