/*
 * Shapes DMN rule files for the rule registry as they pass through repository events. On import,
 * and on a move between two rule paths, it unmarshals the document with the registry controller,
 * updates object identifiers for the path, and hands the re-marshalled stream to the base
 * listener. When a new rule file is written, the incoming content is replaced by a generated
 * decision table with one input column, one output column and one rule. That table is marshalled
 * through the JAXB context built in the constructor. Existing rule files and other file types pass
 * through unchanged.
 */
package de.lanritro.x4.server.bpm.casemanagement.repositorylistener;

import de.lanritro.x4.server.bootstrap.BootstrapListener;
import de.lanritro.x4.server.bpm.casemanagement.registry.RuleRegistry;
import de.lanritro.x4.server.exceptions.RepositoryException;
import de.lanritro.x4.server.project.repository.InputStreamProcessing;
import de.lanritro.x4.server.repository.registry.FileRegistryRepositoryListener;
import de.lanritro.x4.server.shared.project.beans.FileType;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;
import de.lanritro.x4.server.shared.rule.DefaultDmnObjectFactory;
import de.lanritro.x4.server.shared.rule.ObjectFactory;
import de.lanritro.x4.server.shared.rule.TDecision;
import de.lanritro.x4.server.shared.rule.TDecisionRule;
import de.lanritro.x4.server.shared.rule.TDecisionTable;
import de.lanritro.x4.server.shared.rule.TDefinitions;
import de.lanritro.x4.server.shared.rule.TInputClause;
import de.lanritro.x4.server.shared.rule.TLiteralExpression;
import de.lanritro.x4.server.shared.rule.TOutputClause;
import de.lanritro.x4.server.shared.rule.TUnaryTests;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;

public class RuleRepositoryListener extends FileRegistryRepositoryListener<Document> implements BootstrapListener {
  
  /**
   * Non-standard attributes are stored through getOtherAttributes under these names.
   */
  private static final QName TYPE_ATTRIBUTE = new QName("default", "type");
  private static final QName EXPRESSION_ATTRIBUTE = new QName("default", "expression");
  private static final String UUID_PREFIX = "uuid-";
  private static final String STRING_TYPE = "string";
  private static final String INPUT_TYPE = "Input";
  private static final String OUTPUT_TYPE = "Output";
  private static final String STATIC_ID = "id-1";
  
  /**
   * Built once per listener and reused for every new-file marshal.
   */
  private final JAXBContext jaxb;
  
  public RuleRepositoryListener() {
    super(RuleRegistry.INSTANCE, RuleRegistry.INSTANCE);
    
    try {
      this.jaxb = JAXBContext.newInstance(TDecision.class);
    } catch (JAXBException e) {
      // Wrapping the JAXBException makes a failed context creation abort construction with an
      // unchecked RepositoryException.
      throw new RepositoryException(e.getMessage(), e);
    }
  }
  
  /**
   * Before import rules.
   */
  @Override
  public InputStreamProcessing beforeImport(RepositoryPath path, InputStream inputStream) {
    if (isFileTypeForRegistry(path)) {
      // Try-with-resources closes the caller's stream once it is parsed. A close failure surfaces
      // as UncheckedIOException.
      try (InputStream closeInputStream = inputStream) {
        Document model = controller.unmarshal(closeInputStream);
        // The returned model is used, not the parsed one, so the base beforeImport receives the
        // identifiers updated for the import path.
        model = controller.updateObjectIdentifier(path, model);
        return super.beforeImport(path, controller.marshal(model));
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return super.beforeImport(path, inputStream);
  }
  
  /**
   * Before write.
   *
   * @param path         the path
   * @param existingFile the existing file
   * @param inputStream  the input stream
   *
   * @return the input stream
   */
  @Override
  public InputStream beforeWrite(RepositoryPath path, boolean existingFile, InputStream inputStream) {
    // Only new rule files are rewritten, and the supplied stream is then ignored entirely. Saving
    // an existing rule file keeps its content.
    if (isFileTypeForRegistry(path) && !existingFile) {
      try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
        // A fresh Marshaller is created per call. The output is buffered in memory so the base
        // class gets a re-readable stream.
        jaxb.createMarshaller().marshal(createEmptyDefinitions(path), out);
        return super.beforeWrite(path, existingFile, new ByteArrayInputStream(out.toByteArray()));
      } catch (JAXBException | IOException e) {
        throw new RepositoryException(e.getMessage(), e);
      }
    }
    
    return super.beforeWrite(path, existingFile, inputStream);
  }
  
  /**
   * Before moving a rule file.
   *
   * @param source      ID of the source file
   * @param target      ID of the target file
   * @param inputStream InputStream of the source file
   *
   * @return InputStreamProcessing from super.beforeMove
   */
  @Override
  public InputStreamProcessing beforeMove(RepositoryPath source, RepositoryPath target, InputStream inputStream) {
    if (isFileTypeForRegistry(source) && isFileTypeForRegistry(target)) {
      // The source stream is buffered into bytes before parsing.
      byte[] bytes = copyToByteArrayInputStream(inputStream);
      Document model = controller.unmarshal(new ByteArrayInputStream(bytes));
      controller.updateObjectIdentifier(target, model);
      return super.beforeMove(source, target, controller.marshal(model));
    }
    
    return super.beforeMove(source, target, inputStream);
  }
  
  @Override
  protected boolean isFileTypeForRegistry(RepositoryPath path) {
    return path.getFileType() == FileType.rule;
  }
  
  private TDefinitions createEmptyDefinitions(RepositoryPath path) {
    TDefinitions definitions = new TDefinitions();
    
    // The namespace comes from the path's repository URL and the name from the file name, so every
    // new file gets its own namespace.
    definitions.setNamespace(path.toX4dbUrl().toString());
    definitions.setName(path.getFileName());
    
    TDecision decision = new TDecision();
    // Every generated decision shares this fixed id, while the table id and decision name are
    // random per file.
    decision.setId(STATIC_ID);
    
    TDecisionTable decisionTable = new TDecisionTable();
    decisionTable.setId(createUUID());
    decision.setName(createUUID());
    
    // Both columns get number 1, giving labels Input1 and Output1.
    decisionTable.getInput().add(createEmptyInputClause(1));
    decisionTable.getOutput().add(createEmptyOutputClause(1));
    
    // One rule with one input and one output entry lines up with the single input and output
    // column.
    TDecisionRule decisionRule = new TDecisionRule();
    decisionRule.getInputEntry().add(createEmptyInputEntry());
    decisionRule.getOutputEntry().add(createEmptyOutputEntry());
    
    decisionTable.getRule().add(decisionRule);
    
    // The table and decision are wrapped as JAXB elements through the factories so they can sit in
    // the generic expression and drgElement slots.
    decision.setExpression(new ObjectFactory().createExpression(decisionTable));
    definitions.getDrgElement().add(new DefaultDmnObjectFactory().createDrgElement(decision));
    
    return definitions;
  }
  
  private TInputClause createEmptyInputClause(int number) {
    final String name = INPUT_TYPE + number;
    TInputClause inputClause = new TInputClause();
    inputClause.setLabel(name);
    inputClause.setId(createUUID());
    
    TLiteralExpression inputExpression = new TLiteralExpression();
    inputClause.setInputExpression(inputExpression);
    inputExpression.setId(createUUID());
    inputExpression.setText(name);
    // For number 1 this yields text Input1, expression attribute /Data/Input1 and type attribute
    // Input.
    inputExpression.getOtherAttributes().put(EXPRESSION_ATTRIBUTE, "/Data/" + name);
    inputExpression.getOtherAttributes().put(TYPE_ATTRIBUTE, INPUT_TYPE);
    // Typed as string in the DMN schema namespace.
    inputExpression.setTypeRef(new QName("http://www.omg.org/spec/DMN/20151101/dmn.xsd", STRING_TYPE));
    
    return inputClause;
  }
  
  private TOutputClause createEmptyOutputClause(int number) {
    final String name = OUTPUT_TYPE + number;
    TOutputClause outputClause = new TOutputClause();
    
    outputClause.setId(createUUID());
    outputClause.setLabel(name);
    outputClause.setName(name);
    // Unlike inputs, the output expression attribute is the bare name, Output1, with no /Data/
    // prefix.
    outputClause.getOtherAttributes().put(EXPRESSION_ATTRIBUTE, name);
    outputClause.getOtherAttributes().put(TYPE_ATTRIBUTE, OUTPUT_TYPE);
    outputClause.setTypeRef(new QName("http://www.omg.org/spec/DMN/20151101/dmn.xsd", STRING_TYPE));
    
    return outputClause;
  }
  
  private TUnaryTests createEmptyInputEntry() {
    TUnaryTests inputEntry = new TUnaryTests();
    // Input and output entries both get the text -.
    inputEntry.setText("-");
    return inputEntry;
  }
  
  private TLiteralExpression createEmptyOutputEntry() {
    TLiteralExpression expression = new TLiteralExpression();
    expression.setText("-");
    return expression;
  }
  
  private String createUUID() {
    // The prefix makes the id start with a letter, since a random UUID string may start with a
    // digit.
    return UUID_PREFIX + UUID.randomUUID().toString();
  }
}
