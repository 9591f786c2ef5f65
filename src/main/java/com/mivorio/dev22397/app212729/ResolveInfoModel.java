package com.mivorio.dev22397.app212729;

/** The owner a ScoredResolveInfo is scored for; it holds nothing yet. */
final class ResolveInfoModel {
}
