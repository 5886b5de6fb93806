/*
 * Tells whether a list row stands for a whole project or a sub-project.
 */
package nl.norrotra.fund.models

enum class ProjectListItemType
{
	PROJECT,
	SUB_PROJECT
}
