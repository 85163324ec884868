/*
 * Rewrites UUID references in repository files from one case model to another. A subclass fixes
 * the model type by supplying a line matcher, and update hands the file list, both models, the
 * read and write functions and a per-file analyzer factory to the inherited updateReferences. A
 * matcher finds lines holding the string of any old UUID and swaps each for the UUID at the same
 * position in the replacement model, so both models need the same size and a matching element
 * order.
 */
package de.lanritro.x4.server.bpm.casemanagement;

import de.lanritro.x4.server.project.repository.refactoring.FileAnalyzer;
import de.lanritro.x4.server.project.repository.refactoring.InputStreamAnalyzer;
import de.lanritro.x4.server.project.repository.refactoring.LineMatcher;
import de.lanritro.x4.server.project.repository.refactoring.RepositoryAnalyzer;
import de.lanritro.x4.server.shared.casemanagement.CaseData;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeature;
import de.lanritro.x4.server.shared.casemanagement.casestates.CaseState;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public abstract class RepositoryCaseModelRefactoring<C> extends RepositoryAnalyzer<Collection<C>> {
	
	private final Collection<C> sourceModel;
	
	private final Collection<C> targetModel;
	
	private final List<RepositoryPath> filesToLookup;
	
	/**
	 * The read and write functions are only passed on to updateReferences; this class does not
	 * call them itself.
	 */
	private final Function<RepositoryPath, InputStream> repositoryReadFunction;
	
	private final BiConsumer<RepositoryPath, InputStream> repositoryWriteFunction;

	
	
	protected RepositoryCaseModelRefactoring(
			List<RepositoryPath> filesToLookup, 
			Collection<C> sourceModel, 
			Collection<C> targetModel, 
			Function<RepositoryPath, InputStream> repositoryReadFunction,
			BiConsumer<RepositoryPath, InputStream> repositoryWriteFunction) {
		
		this.filesToLookup = filesToLookup;
		this.sourceModel = sourceModel;
		this.targetModel = targetModel;
		this.repositoryReadFunction = repositoryReadFunction;
		this.repositoryWriteFunction = repositoryWriteFunction;
	}



	/**
	 * Reuses the constructor's values on every call; createFileAnalyzer goes in as a method
	 * reference, so each use of that factory builds its own analyzer and matcher.
	 */
	public void update() {
		updateReferences(filesToLookup, sourceModel, targetModel, repositoryReadFunction, repositoryWriteFunction, this::createFileAnalyzer);
	}

	
	/**
	 * The matcher returned here holds no old UUIDs; one that holds them is got through its
	 * withSearch.
	 */
	protected abstract FileUUIDLineMatcher<C> createLineMatcher();




	/**
	 * The path is ignored, so each file gets the same kind of analyzer with a fresh matcher.
	 */
	private FileAnalyzer<Collection<C>> createFileAnalyzer(RepositoryPath toAnalyze) {
		return new InputStreamAnalyzer(createLineMatcher());
	}

	
	


	/**
	 * Holds the old UUIDs of one search; find and replace both work from that list, and the
	 * concrete subclasses are inner classes of the refactoring.
	 */
	protected static abstract class FileUUIDLineMatcher<C> implements LineMatcher<Collection<C>> {
		
		private List<UUID> oldUuids;



		protected FileUUIDLineMatcher() {
			// no-arg
		}


		protected FileUUIDLineMatcher(List<UUID> oldUuids) {
			this.oldUuids = oldUuids;
		}


		/**
		 * UUID.toString gives lowercase hex, so a file that writes a UUID in uppercase does not
		 * match; the test is a plain substring check, not a whole-word one.
		 */
		@Override
		public boolean find(String line) {
			return 	oldUuids.stream()
						.map(UUID::toString)// TODO optimize stream!!!
						.anyMatch(line::contains);
		}

		@Override
		public String replace(String line, Collection<C> replaceWith) {
			// All rules are applied in one pass over the line, so a replaced UUID is never replaced
			// again, even if a target UUID is also a source UUID.
			Map<String, String> replacementRules = createReplacementRules(replaceWith);
			// The pattern is an alternation of the quoted old UUID strings, and each hit is looked
			// up by its exact text; for example, with rules a→b and b→c the line "a b" becomes "b
			// c", and quoteReplacement keeps the new text literal.
			return Pattern.compile(replacementRules.keySet().stream().map(Pattern::quote).collect(Collectors.joining("|")))
				.matcher(line)
				.replaceAll(match -> Matcher.quoteReplacement(replacementRules.get(match.group())));
		}
		
		
		

		/**
		 * Must return the UUIDs in the collection's iteration order, since rules pair old and new
		 * UUIDs by index.
		 */
		abstract List<UUID> extractUuids(Collection<C> model);


		private Map<String, String> createReplacementRules(Collection<C> replaceWith) {
			
			// Pairs by index: old [u1, u2] with new [v1, v2] gives u1→v1 and u2→v2; if an old UUID
			// appears twice, put keeps the later pairing.
			List<UUID> extractUuids = extractUuids(replaceWith);
			
			// For example, three old UUIDs against two new ones throws here, before the line is
			// changed.
			if(extractUuids.size() != oldUuids.size()) {
				throw new IllegalStateException("The target list and the replacement list must have the same size!");
			}
			
			// maps each old uuid to the new uuid at the same position
			return IntStream
						.range(0, extractUuids.size())
						.collect(HashMap::new, (r,i) -> r.put(oldUuids.get(i).toString(), extractUuids.get(i).toString()), this::parallelStreamsAreNotSupported);
		}
		
		/**
		 * Combiner for collect. It is only called by parallel streams, and then it
		 * throws.
		 */
		private <Y> Y parallelStreamsAreNotSupported(Y a, Y b) {
			throw new UnsupportedOperationException();
		}


	}


	
	/**
	 * Reads the UUID of each case state; withSearch returns a new matcher that holds the UUIDs of
	 * the searched states, and this one stays unchanged.
	 */
	public class CaseStateLineMatcher extends FileUUIDLineMatcher<CaseState>{

		public CaseStateLineMatcher() {
			// no-arg
		}
		
		public CaseStateLineMatcher(List<UUID> oldUuids) {
			super(oldUuids);
		}


		@Override
		public LineMatcher<Collection<CaseState>> withSearch(Collection<CaseState> searchFor) {
			return new CaseStateLineMatcher(extractUuids(searchFor));
		}
		

		@Override
		List<UUID> extractUuids(Collection<CaseState> model) {
			return model
				.stream()
				.map(CaseData::getUuid)
			.collect(Collectors.toList());
		}
		
	}

	
	/**
	 * Same as the case state matcher, but for case features.
	 */
	public class DomainModelLineMatcher extends FileUUIDLineMatcher<CaseFeature>{

		/**
		 * no-arg
		 */
		public DomainModelLineMatcher() {
			// no-arg
		}

		public DomainModelLineMatcher(List<UUID> oldUuids) {
			super(oldUuids);
		}
		
		
		@Override
		List<UUID> extractUuids(Collection<CaseFeature> model) {
			return model
				.stream()
				.map(CaseData::getUuid)
			.collect(Collectors.toList());
		}

		@Override
		public LineMatcher<Collection<CaseFeature>> withSearch(Collection<CaseFeature> searchFor) {
			return new DomainModelLineMatcher(extractUuids(searchFor));
		}

	
	}
}
