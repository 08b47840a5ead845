package fr.nextv.domain.entities

/** Implemented by the VOD entities that a screen loads. */
interface DomainEntity
