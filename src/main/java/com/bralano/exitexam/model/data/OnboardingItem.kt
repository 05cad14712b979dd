/*
 * Immutable value holding one onboarding slide's image resource, heading and description.
 */
package com.bralano.exitexam.model.data

data class OnboardingItem(
    val imageResId: Int,
    val heading: String,
    val description: String
)
