/*
 * An empty interface: it declares no endpoints or other members.
 */
package com.evvoria.ilocallife.api

interface SmsCodeService
