/*
 * Defines three task states: START, RUNNING and FINISHED.
 */
package com.qihoo.browser.push;

enum PushTaskState
{
  START,  RUNNING,  FINISHED;
}
