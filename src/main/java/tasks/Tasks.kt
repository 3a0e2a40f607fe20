/*
 * Callbacks for a task's success result, failure exception and completion, with an empty result
 * type.
 */
package tasks

interface OnSuccessCallback {
    fun onSuccess(result: Any?)
}

interface OnFailureCallback {
    fun onFailure(e: Exception)
}

interface OnCompleteCallback {
    fun onComplete(task: TaskResult)
}

class TaskResult
