package tv.athena.core.sly

/**
 * A message posted through Sly; SlyBridge delivers it to the binders of its exact class.
 */
interface SlyMessage
