// Stand-in for me.jessyan:autosize (not served): an activity that implements it keeps the
// system density (see AutoSize).
package me.jessyan.autosize.internal

interface CancelAdapt
